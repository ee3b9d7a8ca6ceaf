/*
 * Shared dialog button handler that dismisses the dialog it was clicked in, whichever button was
 * pressed.
 */
package app.details;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
