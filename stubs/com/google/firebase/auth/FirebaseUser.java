// Stand-in for Firebase Authentication's user (see FirebaseAuth.java).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    String password;
    boolean verified;
    long signedInAt;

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
            signedInAt = android.os.SystemClock.elapsedRealtime();
        });
    }

    /**
     * Every call mints a fresh random UUID and ignores forceRefresh, unlike Firebase, which
     * returns a signed JWT and reuses the cached one until it nears expiry unless forceRefresh is
     * true.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = java.util.UUID.randomUUID().toString();
        synchronized (auth) {
            auth.idTokens.put(token, uid);
        }
        return com.google.android.gms.tasks.Tasks.forResult(new GetTokenResult(token));
    }

    public Task<Void> delete() {
        return FirebaseAuth.done(() -> {
            synchronized (auth) {
                if (android.os.SystemClock.elapsedRealtime() - signedInAt > 5 * 60_000) throw new FirebaseAuthException(FirebaseAuth.RECENT_LOGIN);
                auth.accounts.remove(FirebaseAuth.key(email));
                if (auth.currentUser == this) auth.currentUser = null;
            }
        });
    }
}
