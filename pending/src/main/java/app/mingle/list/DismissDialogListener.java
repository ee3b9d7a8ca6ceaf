package app.mingle.list;

import android.content.DialogInterface;

/**
 * Shared no-op dialog listener. AlertDialog already dismisses after a button click, so nothing is
 * needed here.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
