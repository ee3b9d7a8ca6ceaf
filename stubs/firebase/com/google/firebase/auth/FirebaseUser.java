// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (email != null) auth.accounts.remove(email);
        if (auth.currentUser != null && auth.currentUser.uid.equals(uid)) auth.currentUser = null;
        // The delete always succeeds here at once, while Firebase deletes remotely and may fail,
        // for instance when it requires a recent sign-in.
        return Tasks.forResult(null);
    }
}
