package app.util;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Stores the push token from a completed Firebase instance-id task in preferences, under the key
 * "push_token".
 */
public final class PushTokenListener implements OnCompleteListener<InstanceIdResult> {

    public final Context context;

    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        // A failed task saves nothing, so any token saved earlier stays in place.
        if (!task.isSuccessful()) {
            return;
        }
        InstanceIdResult result = task.getResult();
        String token;
        if (result != null) {
            token = result.getToken();
        } else {
            token = null;
        }
        // A null or empty token is not saved, so it cannot overwrite a stored one.
        if (AppUtilsKt.isNotNullOrEmpty(token)) {
            AppUtilsKt.savePreference(this.context, "push_token", token);
        }
    }

    public PushTokenListener(Context context) {
        this.context = context;
    }
}
