/*
 * Acts on the result of the chat screen's multiple-permission request. When every permission is
 * granted it opens the image picker. When any permission is permanently denied it shows a dialog
 * that leads either to the system settings or to a cancel.
 */
package app.chat.listeners;

import android.app.AlertDialog;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.taltarel.R;
import com.taltarel.chat.ChatActivity;

import app.util.CancelClickListener;
import app.util.OpenSettingsClickListener;

import java.util.List;

public final class ChatPermissionsListener implements MultiplePermissionsListener {
    public final ChatActivity activity;

    public ChatPermissionsListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continuing the request without showing a rationale lets the system permission prompt
        // appear directly.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            // Both branches make the same call, so the media source value does not change the
            // outcome.
            if (activity.getMediaSource() != 1) {
                ChatActivity.openImagePicker(activity);
            } else {
                ChatActivity.openImagePicker(activity);
            }
        }
        // The app cannot ask again for a permanently denied permission. The positive button
        // therefore sends the user to settings through OpenSettingsClickListener, and the negative
        // button uses the shared CancelClickListener instance.
        if (report.isAnyPermissionPermanentlyDenied()) {
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.need_permissions));
                builder.setMessage(activity.getString(R.string.this_app_needs_permission));
                builder.setPositiveButton(activity.getString(R.string.goto_settings), new OpenSettingsClickListener(activity));
                builder.setNegativeButton(activity.getString(R.string.cancel), CancelClickListener.instance);
                builder.show();
            }
        }
    }

}
