/*
 * Shared Play services failure listener that ignores the error and only throws
 * NullPointerException when handed null.
 */
package app.details;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.Objects;

public final class NoopFailureListener implements OnFailureListener {
    public static final NoopFailureListener instance = new NoopFailureListener();

    @Override
    public final void onFailure(Exception e) {
        Objects.requireNonNull(e);
    }
}
