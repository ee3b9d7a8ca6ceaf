/*
 * Handles the result of a multi-permission request made from the create-mingle screen. When every
 * permission is granted, it starts the picture picker, the video camera or the video gallery,
 * chosen by the activity's media request type. When any permission is permanently denied, it shows
 * a dialog that offers to open the app's settings. Rationale prompts are skipped by continuing the
 * request at once.
 */
package app.details;

import android.app.Activity;
import android.app.AlertDialog;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.taltarel.R;
import com.taltarel.mingle.CreateMingleActivity;

import java.util.List;
import java.util.Objects;

import app.util.CancelClickListener;
import app.util.OpenSettingsClickListener;

public final class CreateMinglePermissionListener implements MultiplePermissionsListener {
    public final CreateMingleActivity activity;


    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            // Types 1 and 3 both open the picture picker, and 2 opens the video camera. Any other
            // value, 0 included, opens the video gallery.
            switch (this.activity.getMediaRequestType()) {
                case 1:
                    CreateMingleActivity.launchPixPicker(this.activity);
                    break;
                case 2:
                    CreateMingleActivity.launchCameraVideo(this.activity);
                    break;
                case 3:
                    CreateMingleActivity.launchPixPicker(this.activity);
                    break;
                default:
                    CreateMingleActivity.launchVideoGallery(this.activity);
            }
        }
        // This is a separate check, so it runs whatever the grant branch above did.
        if (report.isAnyPermissionPermanentlyDenied()) {
            final Activity act = this.activity;
            if (act != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(act.getString(R.string.need_permissions));
                builder.setMessage(act.getString(R.string.this_app_needs_permission));
                // The positive button cancels the dialog and opens this app's system settings
                // page. The negative button only cancels it.
                builder.setPositiveButton(act.getString(R.string.goto_settings), new OpenSettingsClickListener(act));
                builder.setNegativeButton(act.getString(R.string.cancel), CancelClickListener.instance);
                builder.show();
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        Objects.requireNonNull(permissions);
        // Continuing at once lets the system permission dialog appear without any rationale screen
        // first.
        token.continuePermissionRequest();
    }

    public CreateMinglePermissionListener(CreateMingleActivity activity) {
        this.activity = activity;
    }
}
