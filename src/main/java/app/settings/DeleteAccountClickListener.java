/*
 * Opens a second confirmation dialog when the first dialog's button is pressed. Nothing is deleted
 * here: Confirm only calls SettingsActivity.sendOtp, and Cancel uses the shared no-op listener so
 * the dialog simply closes.
 */
package app.settings;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.taltarel.R;
import com.taltarel.settings.SettingsActivity;

public final class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public DeleteAccountClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.confirm));
        String delAcc = activity.getString(R.string.delete_account_message_confirm);
        builder.setMessage(delAcc).setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                SettingsActivity.sendOtp(activity);
            }
        }).setNegativeButton(activity.getString(R.string.cancel), CancelClickListener.INSTANCE);
        // The builder takes the activity as its context, not the dialog that was clicked.
        builder.create().show();
    }
}
