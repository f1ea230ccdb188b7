// Stand-in for Firebase Authentication's error (see FirebaseAuth.java).
package com.google.firebase.auth;

class FirebaseAuthException extends Exception {
    FirebaseAuthException(String message) {
        super(message);
    }
}
