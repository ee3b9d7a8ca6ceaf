/*
 * Handles a dialog button by finishing AcVerStep1Activity without dismissing the dialog first. It
 * holds only the activity reference.
 */
package app.settings;

import android.content.DialogInterface;

import com.taltarel.settings.AcVerStep1Activity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final AcVerStep1Activity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.finish();
    }

    public FinishOnClickListener(AcVerStep1Activity activity) {
        this.activity = activity;
    }
}
