/*
 * Dialog button listener that only cancels its dialog. It holds no state, so the single static
 * instance is shared by every dialog.
 */
package app.util;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    public static final CancelClickListener instance;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    static {
        instance = new CancelClickListener();
    }
}
