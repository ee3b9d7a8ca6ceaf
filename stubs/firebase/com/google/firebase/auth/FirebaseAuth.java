// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication): accounts and the signed-in user kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    /** e-mail -> {password, uid} */
    final Map<String, String[]> accounts = new HashMap<>();
    FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Only empty input is refused here, while Firebase also rejects a malformed e-mail and a
        // password under six characters.
        if (email.isEmpty() || password.isEmpty()) return Tasks.forException(new IllegalArgumentException("Given String is empty or null"));
        if (accounts.containsKey(email)) return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        String uid = UUID.randomUUID().toString();
        accounts.put(email, new String[]{password, uid});
        return signIn(new FirebaseUser(uid, email));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null) return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!account[0].equals(password)) return Tasks.forException(new FirebaseException("The password is invalid or the user does not have a password."));
        return signIn(new FirebaseUser(account[1], email));
    }

    /** The same provider token always gives the same user. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token.isEmpty()) return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        // Keyed on the token, so a new token for the same Facebook account gives another user,
        // while Firebase keeps one user per provider account.
        String key = credential.provider + ":" + credential.token;
        return signIn(new FirebaseUser(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString(), null));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }
}
