package app.mingle.list;

import android.content.DialogInterface;

/**
 * Shared dialog listener that dismisses the dialog when clicked.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
