/*
 * Shows a white-text "something went wrong" snackbar on the main screen when a Dexter permission
 * request reports an error. The DexterError is never read.
 */
package app.details;

import static android.graphics.Color.WHITE;

import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.taltarel.R;
import com.taltarel.mingle.TaltaRelActivity;

public final class TaltaRelPermissionErrorListener implements PermissionRequestErrorListener {
    public final TaltaRelActivity activity;

    @Override
    public final void onError(DexterError error) {
        CoordinatorLayout coordinatorLayout = TaltaRelActivity.getCoordinatorLayout(activity);
        String message = activity.getString(R.string.something_went_wrong);
        boolean showMessage = true;
        // Shows nothing when the activity has no coordinator layout, or when the string is empty
        // or reads "null" in any letter case.
        if (coordinatorLayout == null || message.length() <= 0 || "null".equalsIgnoreCase(message)) {
            showMessage = false;
        }
        if (showMessage) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(WHITE);
            snackbar.show();
        }
    }

    public TaltaRelPermissionErrorListener(TaltaRelActivity activity) {
        this.activity = activity;
    }
}
