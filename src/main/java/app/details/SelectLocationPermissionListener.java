/*
 * Handles the location screen's permission result. If every permission is granted, it asks the
 * activity for the current place. If any permission is permanently denied, it shows a dialog with
 * a button that opens settings and a cancel button. Both checks run independently. When some
 * permissions are denied but none permanently, neither branch runs, so nothing happens.
 */
package app.details;

import android.app.Activity;
import android.app.AlertDialog;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.taltarel.R;
import com.taltarel.mingle.SelectLocationActivity;

import java.util.List;
import java.util.Objects;

import app.util.CancelClickListener;
import app.util.OpenSettingsClickListener;

public final class SelectLocationPermissionListener implements MultiplePermissionsListener {
    public final SelectLocationActivity activity;

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        Objects.requireNonNull(permissions);
        // Continues the request at once, so no rationale is shown before the system prompt.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // If all permissions are granted, none is permanently denied, so only this branch runs.
        if (report.areAllPermissionsGranted()) {
            activity.requestCurrentPlace();
        }
        // Runs even when other permissions were granted, as long as any one is permanently denied.
        if (report.isAnyPermissionPermanentlyDenied()) {
            Activity dialogActivity = activity;
            // The field is only null if the listener was constructed with null.
            if (dialogActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                builder.setTitle(dialogActivity.getString(R.string.need_permissions));
                builder.setMessage(dialogActivity.getString(R.string.this_app_needs_permission));
                // The positive button gets a new OpenSettingsClickListener built with the
                // activity, while the negative button reuses the shared CancelClickListener.
                builder.setPositiveButton(dialogActivity.getString(R.string.goto_settings), new OpenSettingsClickListener(dialogActivity));
                builder.setNegativeButton(dialogActivity.getString(R.string.cancel), CancelClickListener.instance);
                builder.show();
            }
        }
    }

    public SelectLocationPermissionListener(SelectLocationActivity activity) {
        this.activity = activity;
    }
}
