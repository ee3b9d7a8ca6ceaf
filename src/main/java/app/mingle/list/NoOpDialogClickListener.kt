package app.mingle.list

import android.content.DialogInterface

/**
 * Dialog button listener that does nothing; the dialog still dismisses itself.
 */
object NoOpDialogClickListener : DialogInterface.OnClickListener {
	/**
	 * Does nothing when the dialog's button is clicked.
	 */
	override fun onClick(dialogInterface: DialogInterface, i: Int) {
		/*non-op*/
	}
}
