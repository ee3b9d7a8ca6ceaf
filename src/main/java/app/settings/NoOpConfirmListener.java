/*
 * Dialog click listener that does nothing, so a button can simply close its dialog. It is shared
 * through INSTANCE.
 */
package app.settings;

import android.content.DialogInterface;

public final class NoOpConfirmListener implements DialogInterface.OnClickListener {
    public static final NoOpConfirmListener INSTANCE = new NoOpConfirmListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
