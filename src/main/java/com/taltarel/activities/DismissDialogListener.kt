/*
 * Singleton dialog click handler that closes whichever dialog had a button pressed.
 */
package com.taltarel.activities

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
