/*
 * Handles the server reply to deleting one comment at a fixed adapter position. An error reply
 * shows a bottom toast unless the message is empty or the text "null". A success body is read as
 * CommonModel, and its status string decides between removing the row and notifying the host,
 * logging out, or just showing the message. A missing body shows the generic response error, and
 * any exception during handling is only printed.
 */
package app.mingle.list

import android.view.Gravity
import android.widget.Toast
import app.listeners2.StringResultListener
import app.network.NetworkCallHandler
import app.util.logoutAndRedirect
import app.util.showToast
import app.util.valueOrEmpty
import com.taltarel.R
import com.taltarel.models.CommonModel
import retrofit2.Response

class CommentDeleteCallback(private val adapter: CommentsAdapter, private val position: Int) : NetworkCallHandler.Listener {
    override fun onError(responseCode: Int, message: String) {
        val context = adapter.context
        if (context != null && !(message.isEmpty() || message.equals("null", true))) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 2)
            toast.show()
        }
    }

    override fun <T> onSuccess(jsonResponse: Response<T>) {
        try {
            val commonModel = jsonResponse.body() as CommonModel?

            if (commonModel != null) {
                val status = commonModel.status.valueOrEmpty()
                val message = commonModel.message.valueOrEmpty()

                // Status "200" removes the row: with 5 items and position 2, that item leaves, 4
                // remain and rows from 2 onward are rebound. The hosting context, which must
                // implement StringResultListener, then receives "delete".
                when (status) {
                    "200" -> {
                        adapter.context.showToast(message)
                        adapter.items.removeAt(position)
                        adapter.notifyItemRemoved(position)
                        adapter.notifyItemRangeChanged(position, adapter.items.size)
                        (adapter.context as StringResultListener).onMessage("delete")
                    }
                    "401" -> adapter.context.logoutAndRedirect(message)
                    else -> adapter.context.showToast(message)
                }
            } else {
                val context = adapter.context
                val errorMessage = context.getString(R.string.response_error)
                if (context != null && !(errorMessage.isEmpty() || errorMessage.equals("null", true))) {
                    val toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 2)
                    toast.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
