package app.settings

import android.content.DialogInterface
import app.util.hideKeyboard
import com.taltarel.settings.SettingsActivity

/**
 * Cancel button of the set-password dialog: closes it and hides the keyboard.
 */
class SetPasswordCancelListener(private val activity: SettingsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        hideKeyboard(activity)
    }
}
