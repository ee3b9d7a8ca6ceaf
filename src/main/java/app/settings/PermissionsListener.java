/*
 * Reacts to a Dexter multi-permission request on the second verification step. If every permission
 * is granted, it opens the image picker. If any permission is permanently denied, it shows a
 * dialog offering to open the app settings or cancel.
 */
package app.settings;

import android.app.AlertDialog;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.taltarel.R;
import com.taltarel.settings.AcVerStep2Activity;

import app.util.CancelClickListener;
import app.util.OpenSettingsClickListener;

import java.util.List;
import java.util.Objects;

public final class PermissionsListener implements MultiplePermissionsListener {
    public final AcVerStep2Activity activity;

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        Objects.requireNonNull(permissions, "permissions");
        // No rationale is shown to the user; the request resumes immediately.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            // This check and the permanent-denial check below are independent ifs, so each is
            // evaluated on every report.
            activity.openImagePicker();
        }
        // A permanently denied permission can no longer be requested from the app, so the user is
        // sent to the settings screen. OpenSettingsClickListener receives the activity, while the
        // cancel button uses the shared CancelClickListener.
        if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied() && activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.need_permissions));
            builder.setMessage(activity.getString(R.string.this_app_needs_permission));
            builder.setPositiveButton(activity.getString(R.string.goto_settings), new OpenSettingsClickListener(activity));
            builder.setNegativeButton(activity.getString(R.string.cancel), CancelClickListener.instance);
            builder.show();
        }
    }

    public PermissionsListener(AcVerStep2Activity acVerStep2Activity) {
        this.activity = acVerStep2Activity;
    }

}
