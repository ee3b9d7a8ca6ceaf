/*
 * Dismisses the dialog whose button was pressed, then hides the keyboard from the activity's
 * focused view, whatever button index arrives.
 */
package app.settings

import android.content.DialogInterface
import app.util.hideKeyboard
import com.taltarel.settings.SettingsActivity

/**
 * Cancel button of the settings dialogs (change password, set password, feedback): closes it and
 * hides the keyboard.
 */
class ChangePasswordCancelListener(private val activity: SettingsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        hideKeyboard(activity)
    }
}
