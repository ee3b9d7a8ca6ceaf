/*
 * Shows a white-text "something went wrong" snackbar on the location screen when a Dexter
 * permission request reports an error. The DexterError itself is never read.
 */
package app.details;

import static android.graphics.Color.WHITE;

import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.taltarel.R;
import com.taltarel.mingle.SelectLocationActivity;

public final class SelectLocationErrorListener implements PermissionRequestErrorListener {
    public final SelectLocationActivity activity;

    @Override
    public final void onError(DexterError error) {
        SelectLocationActivity selectLocationActivity = activity;
        CoordinatorLayout coordinatorLayout = selectLocationActivity.getCoordinatorLayout();
        String message = selectLocationActivity.getString(R.string.something_went_wrong);
        boolean showMessage = true;
        // The message is dropped if the string is empty or reads "null" in any letter case.
        if (message.length() <= 0 || "null".equalsIgnoreCase(message)) {
            showMessage = false;
        }
        if (showMessage) {
            // Uses the long duration. The Material snackbar_text view is recoloured white before
            // show().
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(WHITE);
            snackbar.show();
        }
    }

    public SelectLocationErrorListener(SelectLocationActivity activity) {
        this.activity = activity;
    }
}
