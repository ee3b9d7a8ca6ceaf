/*
 * A single shared failure listener with an empty body, so any failure it receives is dropped
 * without a message.
 */
package app.mingle.list;

import com.google.android.gms.tasks.OnFailureListener;

public final class IgnoreFailureListener implements OnFailureListener {
    public static final IgnoreFailureListener INSTANCE = new IgnoreFailureListener();

    @Override
    public void onFailure(Exception it) {
    }
}
