/*
 * Submits an edit of an existing comment or announcement from a dialog's text field. Blank input
 * shows a prompt that matches the adapter's button type. Otherwise the dialog and keyboard are
 * dismissed and, when the adapter has items, an "edit" request is sent through NetworkCallHandler
 * with a loading message. TextUpdateCallback receives the reply along with the new text and the
 * position.
 */
package app.mingle.list

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.network.NetworkCallHandler
import app.util.getRetrofitInstance
import app.util.hideKeyboard
import app.util.isNotNullOrEmpty
import app.util.showToast
import com.taltarel.R
import java.util.HashMap

class CommentSubmitClickListener(private val adapter: CommentsAdapter, private val input: EditText, private val dialog: AlertDialog, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val comment = input.text!!.toString().trim()
        if (!comment.isNotNullOrEmpty())
            adapter.context.showToast(if (adapter.btnType == "is_comments")
                adapter.context.getString(R.string.please_enter_comments)
            else
                adapter.context.getString(R.string.please_enter_announcements))
        else {
            dialog.dismiss()
            adapter.context.hideKeyboard()

            if (adapter.items.isNotEmpty()) {
                val retrofitService = adapter.context.getRetrofitInstance()

                val map = HashMap<String, String>()
                map["mingle_id"] = adapter.mingleId
                map["text"] = comment
                map["action"] = "edit"

                // The button type picks both the id key and the endpoint: "is_comments" sends
                // comment_id to manageComment, and any other type sends announcement_id to
                // manageAnnouncements. The item id must be non-null.
                val call = if (adapter.btnType == "is_comments") {
                    map["comment_id"] = adapter.items[position].id!!
                    retrofitService.manageComment(map)
                } else {
                    map["announcement_id"] = adapter.items[position].id!!
                    retrofitService.manageAnnouncements(map)
                }
                NetworkCallHandler(adapter.context, call, true, adapter.context.getString(R.string.loading), TextUpdateCallback(adapter, comment, position))
            }
        }
    }
}
