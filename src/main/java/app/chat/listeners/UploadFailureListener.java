/*
 * Closes out a failed image upload on the chat screen. It dismisses the loading dialog if it is
 * still showing, then shows the exception message in a long snackbar with white text on the
 * activity's coordinator layout.
 */
package app.chat.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.chat.ChatActivity;

import app.network.LoadingDialog;
import app.util.AndroidExtensionsKt;

public final class UploadFailureListener implements OnFailureListener {
    public final ChatActivity activity;
    public final LoadingDialog dialog;

    public UploadFailureListener(ChatActivity activity, LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onFailure(Exception exception) {
        // Checking isShowing first means only a dialog that is still open gets dismissed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        final CoordinatorLayout coordinatorLayout = ChatActivity.getCoordinatorLayout(activity);
        // String.valueOf turns a missing message into "null" for the flag check; nothing shows
        // without a coordinator layout or when the text fails that check.
        String message = String.valueOf(exception.getMessage());
        boolean flag = message.length() > 0 && !"null".equalsIgnoreCase(message);
        if (coordinatorLayout != null && flag) {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            // The snackbar's text view is fetched through a helper and cast to TextView so its
            // color can be set before the snackbar is shown.
            final View snackView = AndroidExtensionsKt.findInSnackbarView(snackbar, R.id.snackbar_text);
            ((TextView) snackView).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
}
