package app.util;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import kotlin.jvm.internal.Intrinsics;

public final class PushTokenListener implements OnCompleteListener<InstanceIdResult> {

    public final Context context;

    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        Intrinsics.checkNotNullParameter(task, "task");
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
        if (AppUtilsKt.isNotNullOrEmpty(token)) {
            Context context = this.context;
            Intrinsics.checkNotNull(token);
            AppUtilsKt.savePreference(context, "push_token", token);
        }
    }

    public PushTokenListener(Context context) {
        this.context = context;
    }
}
