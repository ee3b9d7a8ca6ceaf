/*
 * Handles completion of a Firebase sign-in. On success it asks the activity to update the user's
 * credentials. On failure it tries to create an account with the saved email and SignInActivity's
 * static password. That attempt is handled by SignInCompleteListener, which updates credentials
 * only if the creation succeeds.
 */
package app.details;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.taltarel.activities.SignInActivity;
import com.taltarel.mingle.TaltaRelActivity;

import app.util.AppUtilsKt;

public final class RegisterCompleteListener implements OnCompleteListener<AuthResult> {
    public final TaltaRelActivity activity;

    // Creates the account when signing in with the stored credentials fails.
    @Override
    public final void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) TaltaRelActivity.updateUserCredentials(activity);
        else {
            TaltaRelActivity taltaRelActivity = activity;
            // Uses the saved email and the password of this process's sign-in.
            String email = AppUtilsKt.getPreferenceString(taltaRelActivity, "email");
            String password = SignInActivity.password;
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            // Registering against the activity scopes the listener to it, so Play services removes
            // it when the activity stops.
            mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(taltaRelActivity,
                    new SignInCompleteListener(taltaRelActivity));
        }
    }

    public RegisterCompleteListener(TaltaRelActivity activity) {
        this.activity = activity;
    }
}
