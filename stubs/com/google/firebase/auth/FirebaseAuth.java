// Stand-in for Firebase Authentication (the sign-in service can't be had here): accounts live in
// memory for the life of the process, passwords are checked for real, and errors carry
// Firebase-like messages. An email is verified only through markEmailVerified, as the mailed link
// would do it. Deleting an account needs a sign-in from the last five minutes (on the app's clock,
// SystemClock), as the service asks. An ID token names its account to the app's server
// (uidForIdToken is the server's check of it). Every call answers with Play's real Task, so
// await() works as it does with Firebase.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    static final String EMAIL_IN_USE = "The email address is already in use by another account.";
    static final String BAD_EMAIL = "The email address is badly formatted.";
    static final String WEAK_PASSWORD = "The given password is invalid. [ Password should be at least 6 characters ]";
    static final String RECENT_LOGIN = "This operation is sensitive and requires recent authentication. Log in again before retrying this request.";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    final Map<String, FirebaseUser> accounts = new HashMap<>();
    final Map<String, String> idTokens = new HashMap<>();
    /** Mails the service would have sent ("verify:<email>" or "reset:<email>"), newest last. */
    public final List<String> sentMails = new ArrayList<>();
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return signedIn(() -> {
            String key = key(email);
            if (password.length() < 6) throw new FirebaseAuthException(WEAK_PASSWORD);
            if (accounts.containsKey(key)) throw new FirebaseAuthException(EMAIL_IN_USE);
            FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28), email.trim(), password);
            accounts.put(key, user);
            return user;
        });
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signedIn(() -> {
            FirebaseUser user = accounts.get(key(email));
            if (user == null) throw new FirebaseAuthException(NO_USER);
            if (!user.password.equals(password)) throw new FirebaseAuthException(WRONG_PASSWORD);
            return user;
        });
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        return done(() -> {
            if (!accounts.containsKey(key(email))) throw new FirebaseAuthException(NO_USER);
            sentMails.add("reset:" + email.trim());
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The uid that an ID token was issued to, or null: what the app's server checks a token with. */
    public synchronized String uidForIdToken(String token) {
        return idTokens.get(token);
    }

    /** What following the mailed verification link does. */
    public synchronized void markEmailVerified(String email) {
        FirebaseUser user = accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (user != null) user.verified = true;
    }

    static String key(String email) throws FirebaseAuthException {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new FirebaseAuthException(BAD_EMAIL);
        return key;
    }

    private Task<AuthResult> signedIn(Callable<FirebaseUser> block) {
        try {
            FirebaseUser user = block.call();
            user.signedInAt = android.os.SystemClock.elapsedRealtime();
            currentUser = user;
            return Tasks.forResult(() -> user);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    interface Step {
        void run() throws Exception;
    }

    static Task<Void> done(Step step) {
        try {
            step.run();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
