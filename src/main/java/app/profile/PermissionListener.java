/*
 * Reacts to the outcome of a Dexter multi-permission request from the edit-profile screen. When
 * every permission is granted it launches the image picker. When any permission is permanently
 * denied it shows a dialog whose positive button is handled by OpenSettingsClickListener and whose
 * negative button uses the shared CancelClickListener. A rationale request is answered by
 * continuing at once, so no explanation comes first.
 */
package app.profile;

import android.app.Activity;
import android.app.AlertDialog;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.taltarel.R;
import com.taltarel.profile.EditProfileActivity;

import java.util.List;

import app.util.CancelClickListener;
import app.util.OpenSettingsClickListener;

public final class PermissionListener implements MultiplePermissionsListener {

    public final EditProfileActivity activity;

    public PermissionListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // The two checks are independent: a partly granted report with a permanent denial shows
        // only the dialog, and one with only ordinary denials does nothing.
        if (report.areAllPermissionsGranted()) {
            if (activity.imageSource != 1)
                EditProfileActivity.launchImagePicker(activity);
            else EditProfileActivity.launchImagePicker(activity);
        }
        if (report.isAnyPermissionPermanentlyDenied()) {
            Activity activity = this.activity;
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

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
