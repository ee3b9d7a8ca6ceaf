package app.mingle.list;

import android.content.DialogInterface;

/**
 * This listener class dismisses the dialog when clicked
 *
 */

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
