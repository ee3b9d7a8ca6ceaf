/*
 * Passes the held activity to the static SettingsActivity.sendOtp whenever any button of the
 * dialog is pressed. The dialog and the button index are not used.
 */
package app.settings;

import android.content.DialogInterface;

import com.taltarel.settings.SettingsActivity;

/**
 * "Send again" button of the OTP dialog: requests a new one-time password.
 */
public final class OtpResendListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public OtpResendListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsActivity.sendOtp(activity);
    }
}
