/*
 * Responds to a tap on a comment row by building an options menu that depends on who the user is,
 * and showing it through the shared AlertDialog.Builder. This only happens when the adapter's
 * btnType is "is_comments" or "is_announcements". The options array is written into the shared
 * options Ref, and the item handler reads from that same Ref, so the handler looks up the labels
 * that are on screen. Copy puts the row text on the clipboard. Edit opens a second dialog whose
 * submit step is handled by CommentSubmitClickListener. Delete asks for confirmation and then
 * hands over to CommentDeleteListener. Both of these listeners receive position.
 */
package app.mingle.list

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.util.getPreferenceString
import com.taltarel.R
import kotlin.jvm.internal.Ref

/**
 * options and ownerId are Kotlin Ref.ObjectRef boxes. Reads and writes go through .element, so
 * anyone holding the same box sees the same value.
 */
class CommentOptionsListener(private val owner: CommentsAdapter,
                             private val options: Ref.ObjectRef<Array<CharSequence>?>,
                             private val ownerId: Ref.ObjectRef<String?>,
                             private val builder: AlertDialog.Builder,
                             private val holder: CommentsAdapter.CommentViewHolder,
                             private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // For any other btnType the tap does nothing.
        if (owner.btnType == "is_comments" ||
                owner.btnType == "is_announcements") {
            // The author test runs first. A user who wrote the comment and also owns the mingle
            // therefore gets the full four-item menu with Edit. Example: user_id equals
            // ownerId.element, so the menu is Copy, Edit, Delete, Cancel.
            options.element =
                    if (getPreferenceString(owner.context, "user_id")
                            == ownerId.element) {
                        arrayOf(
                                owner.context.getString(R.string.copy),
                                owner.context.getString(R.string.edit),
                                owner.context.getString(R.string.delete),
                                owner.context.getString(R.string.cancel)
                        )
                    } else if (getPreferenceString(owner.context, "user_id") ==
                            owner.mingleUserId) {
                        arrayOf(
                                owner.context.getString(R.string.copy),
                                owner.context.getString(R.string.delete),
                                owner.context.getString(R.string.cancel)
                        )
                    } else {
                        arrayOf(
                                owner.context.getString(R.string.copy),
                                owner.context.getString(R.string.cancel)
                        )
                    }
            // The item handler is set again on each tap, which replaces the items from the last
            // tap, because the builder is shared. A chosen label is matched by comparing its
            // localized string. Cancel matches no branch, so picking it only closes the list.
            builder.setItems(options.element) { _, which ->

                if (options.element!![which] == owner.context.getString(R.string.copy)) {
                    // The text is trimmed before copying. Empty text, and text equal to "null" in
                    // any letter case, is not copied.
                    val listText = holder.descriptionText.text.toString().trim()
                    if (listText.isNotEmpty() && !listText.equals("null", true)) {
                        // The cast allows null, so a missing clipboard service leaves the
                        // clipboard as it was.
                        val clipboard = owner.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                        val clip = ClipData.newPlainText("Copy", listText)
                        clipboard?.setPrimaryClip(clip)
                    }
                } else if (options.element!![which] == owner.context.getString(R.string.edit)) {
                    // The untrimmed text goes into the edit box, so the user sees the comment
                    // exactly as it is displayed.
                    val text = holder.descriptionText.text.toString()
                    val mDialogView = LayoutInflater.from(owner.context).inflate(R.layout.dialog_comments, null)
                    val mBuilder = AlertDialog.Builder(owner.context)
                    mBuilder.setView(mDialogView)
                    val comments = mDialogView.findViewById<EditText>(R.id.et_comments)
                    comments.setText(text)
                    comments.requestFocus()
                    // Places the cursor after the last character, so typing continues the existing
                    // text.
                    comments.setSelection(comments.text.length)
                    // Only the two allowed btnType values reach this point, so the else branch
                    // means an announcement.
                    if (owner.btnType == "is_comments") {
                        mBuilder.setTitle(R.string.edit_comments)
                        comments.setHint(R.string.write_comments)
                    } else {
                        mBuilder.setTitle(R.string.edit_announcement)
                        comments.setHint(R.string.write_announcements)
                    }
                    mBuilder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    // The real submit handler is attached to the button after the dialog is shown
                    mBuilder.setPositiveButton(R.string.submit) { _, _ -> }
                    val dialogBox = mBuilder.create()
                    dialogBox.show()
                    // getButton only returns the button after show(). Setting the listener
                    // directly skips the builder's automatic dismiss, so CommentSubmitClickListener
                    // decides when dialogBox closes.
                    val positiveButton = dialogBox.getButton(AlertDialog.BUTTON_POSITIVE)
                    // The EditText, the dialog and the row position all go to
                    // CommentSubmitClickListener.
                    positiveButton.setOnClickListener(CommentSubmitClickListener(owner, comments, dialogBox, position))
                } else if (options.element!![which] == owner.context.getString(R.string.delete)) {
                    // Deletion takes a second confirmation. The Delete button there calls
                    // CommentDeleteListener with this row's position.
                    val sureBuilder = AlertDialog.Builder(owner.context)
                    sureBuilder.setTitle(owner.context.getString(R.string.alert))
                    sureBuilder.setMessage(owner.context.getString(R.string.delete_message))
                            .setPositiveButton(owner.context.getString(R.string.delete),
                                    CommentDeleteListener(owner, position))
                            .setNegativeButton(owner.context.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                    sureBuilder.create().show()
                }

            }
            // A new dialog is built from the builder on every qualifying tap.
            builder.show()
        }
    }

}
