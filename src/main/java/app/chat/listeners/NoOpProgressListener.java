package app.chat.listeners;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import kotlin.jvm.internal.Intrinsics;

/**
 * Ignores upload progress; anything other than an upload snapshot fails the cast.
 */
public final class NoOpProgressListener<ProgressT> implements OnProgressListener {
    public static final NoOpProgressListener INSTANCE = new NoOpProgressListener();

    @Override
    public void onProgress(Object it) {
        Intrinsics.checkNotNullParameter((UploadTask.TaskSnapshot) it, "it");
    }
}
