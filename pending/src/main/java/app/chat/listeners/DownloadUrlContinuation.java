package app.chat.listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

public final class DownloadUrlContinuation<TResult, TContinuationResult> implements Continuation {
    public final StorageReference reference;

    public DownloadUrlContinuation(StorageReference reference) {
        this.reference = reference;
    }

    @Override
    public Object then(Task task) throws Exception {
        w.m.c.i.e(task, "task");
        // A failed upload rethrows its own exception so later failure handlers receive it; only
        // success asks for the download URL.
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            w.m.c.i.c(exception);
            throw exception;
        }
        return reference.getDownloadUrl();
    }
}
