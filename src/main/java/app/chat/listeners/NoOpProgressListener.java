/*
 * Provides a single shared storage progress listener, reachable through INSTANCE, so callers need
 * not create new ones.
 */
package app.chat.listeners;

import com.google.firebase.storage.OnProgressListener;

/**
 * Ignores upload progress.
 */
public final class NoOpProgressListener implements OnProgressListener {
    public static final NoOpProgressListener INSTANCE = new NoOpProgressListener();

    @Override
    public void onProgress(Object it) {
    }
}
