package unnamed;

import android.content.DialogInterface;

/**
 * Dialog button listener whose two valid types both ignore the click. Reuse the shared instances
 * instead of creating new ones.
 */
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    public static final EmptyDialogClickListener firstInstance = new EmptyDialogClickListener(0);
    public static final EmptyDialogClickListener secondInstance = new EmptyDialogClickListener(1);
    // Which shared instance this is; both leave the dialog as it is
    public final int type;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
            case 1:
                return;
            // Any type other than 0 or 1 throws a NullPointerException.
            default:
                throw null;
        }
    }

    public EmptyDialogClickListener(int type) {
        this.type = type;
    }
}
