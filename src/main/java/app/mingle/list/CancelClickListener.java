/*
 * A dialog button listener whose click does nothing, shared through one static instance so any
 * dialog can reuse it.
 */
package app.mingle.list;

import android.content.DialogInterface;

/**
 * This listener class does nothing when clicked
 *
 */

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
