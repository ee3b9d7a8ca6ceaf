/*
 * Ends a sign-in task for the recent chats screen. Success loads the chats. Failure tries to
 * create an account instead, and that creation task is bound to the activity and completes through
 * RecentChatLoadListener, which loads the chats only if creation succeeds.
 */
package app.chat.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.taltarel.activities.SignInActivity;
import com.taltarel.chat.RecentChatActivity;

import app.util.AppUtilsKt;

/**
 * If sign-in fails, creates the account from the stored email and the signed-in password, then loads chats.
 */
public final class SignUpCompleteListener implements OnCompleteListener<AuthResult> {
    public final RecentChatActivity activity;

    public SignUpCompleteListener(RecentChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            activity.loadRecentChats();
        } else {
            //----Signing up the user----//
            String email = AppUtilsKt.getPreferenceString(activity, "email");
            // The password is a static field on SignInActivity, so it holds whatever value was
            // last stored there.
            String password = SignInActivity.password;
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(activity, new RecentChatLoadListener(activity));
        }
    }
}
