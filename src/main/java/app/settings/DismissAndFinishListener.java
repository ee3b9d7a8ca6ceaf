/*
 * Handles a dialog button on the first verification step by dismissing the dialog and then
 * finishing AcVerStep1Activity, which leaves that screen.
 */
package app.settings;

import android.content.DialogInterface;

import com.taltarel.settings.AcVerStep1Activity;

public final class DismissAndFinishListener implements DialogInterface.OnClickListener {
    public final AcVerStep1Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    public DismissAndFinishListener(AcVerStep1Activity activity) {
        this.activity = activity;
    }
}
