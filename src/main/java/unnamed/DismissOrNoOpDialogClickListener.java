/*
 * Dialog button listener whose type code, set once in the constructor, decides between dismissing
 * the dialog and doing nothing. The two static instances cover both codes and can be shared
 * between dialogs.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissOrNoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissOrNoOpDialogClickListener dismissInstance = new DismissOrNoOpDialogClickListener(0);
    public static final DismissOrNoOpDialogClickListener noOpInstance = new DismissOrNoOpDialogClickListener(1);
    // 0 dismisses the dialog, 1 does nothing
    public final int type;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is not read, and any code other than 0 or 1 throws.
        switch (this.type) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                return;
            default:
                throw null;
        }
    }

    public DismissOrNoOpDialogClickListener(int type) {
        this.type = type;
    }
}
