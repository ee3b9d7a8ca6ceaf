package app.settings;

import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.taltarel.R;
import com.taltarel.settings.AcVerStep2Activity;

import app.util.AndroidExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a failed permission request with a generic snackbar.
 */
public final class PermissionErrorListener implements PermissionRequestErrorListener {
    public final AcVerStep2Activity activity;

    @Override
    public final void onError(DexterError dexterError) {
        String message = this.activity.getString(R.string.something_went_wrong);
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.something_went_wrong)");
        Intrinsics.checkNotNullParameter(message, "strMsg");

        CoordinatorLayout coordinatorLayout = this.activity.getCoordinatorLayout();
        // Without a coordinator layout nothing is shown.
        if (coordinatorLayout == null) return;
        // An empty message returns without a snackbar.
        if (((message.length() > 0 ? 1 : 0) == 0) || kotlin.text.StringsKt.equals(message, "null", true)) return;
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, (CharSequence)message, (int)0);
        ((TextView)AndroidExtensionsKt.findInSnackbarView(snackbar, "Snackbar\n               \u2026sg, Snackbar.LENGTH_LONG)", "snackbar.view", (int) R.id.snackbar_text)).setTextColor(-1);
        // Text colour -1 is opaque white (0xFFFFFFFF).
        snackbar.show();
    }

    public PermissionErrorListener(AcVerStep2Activity acVerStep2Activity) {
        this.activity = acVerStep2Activity;
    }

}
