/*
 * Shows a short "something went wrong" toast near the bottom of the screen when a task fails,
 * using the chat adapter's context.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.taltarel.R;

public final class ErrorToastListener implements OnFailureListener {
    public final ChatMessageAdapter adapter;

    public ErrorToastListener(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFailure(Exception it) {
        Context context = adapter.context;
        String message = context.getString(R.string.something_went_wrong);
        // The toast appears only when the string is non-empty and not the literal "null". It is
        // placed 2 pixels above the bottom edge, centred horizontally.
        if (context != null && message.length() > 0 && !"null".equalsIgnoreCase(message)) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
            toast.show();
        }
    }
}
