// Stand-in for Firebase Authentication's user (see FirebaseAuth.java).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    String password;
    boolean verified;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return verified;
    }

    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.done(() -> auth.sentMails.add("verify:" + email));
    }

    public Task<Void> reload() {
        return FirebaseAuth.done(() -> {
            if (auth.accounts.get(FirebaseAuth.key(email)) != this) throw new FirebaseAuthException(FirebaseAuth.NO_USER);
        });
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.done(() -> {
            if (!credential.email.equalsIgnoreCase(email) || !credential.password.equals(password)) {
                throw new FirebaseAuthException(FirebaseAuth.WRONG_PASSWORD);
            }
        });
    }

    public Task<Void> delete() {
        return FirebaseAuth.done(() -> {
            synchronized (auth) {
                auth.accounts.remove(FirebaseAuth.key(email));
                if (auth.currentUser == this) auth.currentUser = null;
            }
        });
    }
}
