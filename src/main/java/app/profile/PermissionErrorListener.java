/*
 * Reports a failed Dexter permission request on the edit-profile screen by showing a generic error
 * string in a long snackbar with white text.
 */
package app.profile;

import android.graphics.Color;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.taltarel.R;
import com.taltarel.profile.EditProfileActivity;

public final class PermissionErrorListener implements PermissionRequestErrorListener {

    public final EditProfileActivity activity;

    public PermissionErrorListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(DexterError error) {
        CoordinatorLayout clRoot = activity.getCoordinatorLayout();
        // The text comes from resources, not from the DexterError, so every kind of error shows
        // the same message.
        String strMsg = activity.getString(R.string.something_went_wrong);
        // Empty messages and the literal "null" are not shown
        if (clRoot != null && strMsg.length() > 0 && !strMsg.equalsIgnoreCase("null")) {
            Snackbar snackbar = Snackbar.make(clRoot, strMsg, Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
}
