/*
 * Shows a generic "something went wrong" snackbar with white text on the create-mingle screen when
 * the permission library reports an error. The DexterError itself is not inspected. Nothing shows
 * when the activity's coordinator layout is null.
 */
package app.details;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.taltarel.R;
import com.taltarel.mingle.CreateMingleActivity;

public final class PermissionErrorListener implements PermissionRequestErrorListener {
    public final CreateMingleActivity activity;


    @Override
    public final void onError(DexterError error) {
        CoordinatorLayout layout = this.activity.coordinatorLayout;
        // The message is read from resources before the layout check, so it is fetched even when
        // nothing will be shown.
        String message = this.activity.getString(R.string.something_went_wrong);
        if (layout == null) {
            return;
        }

        // This is the same guard as in the other snackbar handlers: an empty resource string, or
        // the text "null", shows nothing.
        if (message.length() > 0 && !"null".equalsIgnoreCase(message)) {
            Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView snackBarMessageText = snackbarView.findViewById(R.id.snackbar_text);
            snackBarMessageText.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    public PermissionErrorListener(CreateMingleActivity activity) {
        this.activity = activity;
    }
}
