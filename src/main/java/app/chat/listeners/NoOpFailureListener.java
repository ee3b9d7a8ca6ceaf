/*
 * A single shared failure listener that drops every task failure without reacting.
 */
package app.chat.listeners;

import com.google.android.gms.tasks.OnFailureListener;

public final class NoOpFailureListener implements OnFailureListener{
    public static final NoOpFailureListener INSTANCE = new NoOpFailureListener();
    @Override
    public final void onFailure(Exception it) {
    }
}
