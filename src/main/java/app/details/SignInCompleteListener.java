/*
 * Completion handler for a Firebase auth task. It asks the activity to update the user's
 * credentials only when the task succeeded; a failed task is dropped without feedback.
 */
package app.details;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.taltarel.mingle.TaltaRelActivity;

public final class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    public final TaltaRelActivity activity;

    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) TaltaRelActivity.updateUserCredentials(activity);
    }

    public SignInCompleteListener(TaltaRelActivity activity) {
        this.activity = activity;
    }
}
