/*
 * Shared completion callback attached to the Firebase user deletion task; it holds no state, so
 * the single INSTANCE serves every such task.
 */
package app.settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteListener<TResult> implements OnCompleteListener<Void> {
    public static final TaskCompleteListener INSTANCE = new TaskCompleteListener<>();

    @Override
    public final void onComplete(Task<Void> task) {
        // The outcome is read but not acted upon.
        task.isSuccessful();
    }
}
