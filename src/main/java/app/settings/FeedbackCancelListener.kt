package app.settings

import android.content.DialogInterface
import app.util.hideKeyboard
import com.taltarel.settings.SettingsActivity

/**
 * Cancel button of the feedback dialog: closes it and hides the keyboard.
 */
class FeedbackCancelListener(private val activity: SettingsActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        hideKeyboard(activity)
    }
}
