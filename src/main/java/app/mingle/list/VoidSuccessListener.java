/*
 * A single shared success listener with an empty body, for tasks whose result needs no handling,
 * such as the photo file deletion started when a chat message is removed.
 */
package app.mingle.list;

import com.google.android.gms.tasks.OnSuccessListener;

public final class VoidSuccessListener implements OnSuccessListener<Void> {
    public static final VoidSuccessListener INSTANCE = new VoidSuccessListener();

    @Override
    public void onSuccess(Void voidResult) {
    }
}
