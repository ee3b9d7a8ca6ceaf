/*
 * Reports a failed permission request on the chat screen. It shows the generic "something went
 * wrong" string, not the Dexter error, in a long snackbar with white text on the activity's
 * coordinator layout.
 */
package app.chat.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.taltarel.R;
import com.taltarel.chat.ChatActivity;

import app.util.AndroidExtensionsKt;

public final class ChatPermissionErrorListener implements PermissionRequestErrorListener {
    public final ChatActivity activity;

    public ChatPermissionErrorListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(DexterError error) {
        final CoordinatorLayout coordinatorLayout = ChatActivity.getCoordinatorLayout(activity);
        String message = activity.getString(R.string.something_went_wrong);
        // The text is shown only if it is non-empty and is not the literal word "null" in any
        // letter case. Nothing appears when the activity has no coordinator layout.
        boolean flag = message.length() > 0 && !"null".equalsIgnoreCase(message);
        if (coordinatorLayout != null && flag) {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            // The snackbar's text view is found through a helper and cast to TextView so that its
            // color can be changed before it is shown.
            final View snackView = AndroidExtensionsKt.findInSnackbarView(snackbar, R.id.snackbar_text);
            ((TextView) snackView).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
}
