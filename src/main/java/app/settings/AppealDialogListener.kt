/*
 * Replaces the dialog that was clicked with a non-cancelable appeal dialog that holds a message
 * field. Cancelling goes through DismissAndFinishListener. Submitting hands the field, the
 * subject, the reason and the dialog itself to VerificationSubmitListener.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.taltarel.R
import com.taltarel.settings.AcVerStep1Activity

class AppealDialogListener(val activity: AcVerStep1Activity, val subject:String , val reason: String) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        val inflater =
            LayoutInflater.from(activity)
        @SuppressLint("InflateParams") val dialog_Layout: View =
            inflater.inflate(R.layout.dialog_appeal_verification, null)
        val builder =
            AlertDialog.Builder(activity)
        builder.setTitle(R.string.appeal_for_request)
        builder.setCancelable(false)
        builder.setView(dialog_Layout)
        val et_message: TextInputEditText =
            dialog_Layout.findViewById(R.id.et_message)

        builder.setNegativeButton(R.string.cancel, DismissAndFinishListener(activity))

        // The empty listener only makes the builder create the positive button; the listener that
        // does the work is attached after the dialog is shown.
        builder.setPositiveButton(R.string.submit,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {}
            })
        val alertDialog = builder.create()
        alertDialog.show()
        // This must come after show(), because getButton returns null before the dialog is shown.
        // Setting the click listener directly on the button also stops the dialog from dismissing
        // itself when Submit is pressed.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            VerificationSubmitListener(activity , et_message , subject , reason , alertDialog)
        )
    }
}
