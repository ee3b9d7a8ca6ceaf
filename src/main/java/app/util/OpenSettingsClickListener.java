/*
 * Dialog button listener that closes its dialog and then opens this app's system settings page.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The settings screen is started for a result with request code 1, so the activity sees
        // code 1 when the user returns.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package" scheme with this app's package name points the settings screen at this
        // app's details.
        Uri uri = Uri.fromParts("package", this.activity.getPackageName(), null);
        intent.setData(uri);
        this.activity.startActivityForResult(intent, 1);
    }

    public OpenSettingsClickListener(Activity activity) {
        this.activity = activity;
    }
}
