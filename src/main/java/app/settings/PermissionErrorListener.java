/*
 * Reports a failed Dexter permission request on the second verification step. It shows a long
 * Snackbar with the generic "something went wrong" string in white text, anchored to the
 * activity's CoordinatorLayout.
 */
package app.settings;

import android.graphics.Color;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.taltarel.R;
import com.taltarel.settings.AcVerStep2Activity;

public final class PermissionErrorListener implements PermissionRequestErrorListener {
    public final AcVerStep2Activity activity;

    @Override
    public final void onError(DexterError dexterError) {
        String message = this.activity.getString(R.string.something_went_wrong);

        CoordinatorLayout coordinatorLayout = this.activity.getCoordinatorLayout();
        // With no layout to anchor the Snackbar, the error is dropped silently.
        if (coordinatorLayout == null) return;
        // An empty string or the literal text "null" counts as no message, so nothing is shown.
        if (message.length() == 0 || message.equalsIgnoreCase("null")) return;
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.show();
    }

    public PermissionErrorListener(AcVerStep2Activity acVerStep2Activity) {
        this.activity = acVerStep2Activity;
    }

}
