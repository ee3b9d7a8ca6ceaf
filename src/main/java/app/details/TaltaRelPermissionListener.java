/*
 * Handles the main screen's permission result. If every permission is granted, it starts location
 * updates. If any permission is permanently denied, it shows a dialog offering a settings button
 * and a cancel button. The two checks are independent. With some permissions denied but none
 * permanently, neither runs and nothing happens.
 */
package app.details;

import android.app.Activity;
import android.app.AlertDialog;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.taltarel.R;
import com.taltarel.mingle.TaltaRelActivity;

import java.util.List;
import java.util.Objects;

import app.util.CancelClickListener;
import app.util.OpenSettingsClickListener;

public final class TaltaRelPermissionListener implements MultiplePermissionsListener {
    public final TaltaRelActivity activity;

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        Objects.requireNonNull(permissions);
        // Continues the request straight away, so no rationale is shown before the system prompt.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            // When this runs, no permission is permanently denied, so the dialog below is skipped.
            activity.startLocationUpdates();
        }
        // Runs even when some permissions were granted, if any one is permanently denied.
        if (report.isAnyPermissionPermanentlyDenied()) {
            Activity dialogActivity = activity;
            // The field is only null if the listener was constructed with null.
            if (dialogActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                builder.setTitle(dialogActivity.getString(R.string.need_permissions));
                builder.setMessage(dialogActivity.getString(R.string.this_app_needs_permission));
                // The settings button gets a new OpenSettingsClickListener built with the
                // activity; cancel reuses the shared CancelClickListener.
                builder.setPositiveButton(dialogActivity.getString(R.string.goto_settings), new OpenSettingsClickListener(dialogActivity));
                builder.setNegativeButton(dialogActivity.getString(R.string.cancel), CancelClickListener.instance);
                builder.show();
            }
        }
    }

    public TaltaRelPermissionListener(TaltaRelActivity activity) {
        this.activity = activity;
    }
}
