/*
 * Chains a storage upload to a request for the uploaded file's download URL. The URL task is
 * returned only when the upload task succeeded.
 */
package app.chat.listeners;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public final class DownloadUrlContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    public final StorageReference reference;

    public DownloadUrlContinuation(StorageReference reference) {
        this.reference = reference;
    }

    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        // Throwing makes the chained task fail with the upload's own exception instead of
        // requesting a URL for a file that never arrived.
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            throw exception;
        }
        return reference.getDownloadUrl();
    }
}
