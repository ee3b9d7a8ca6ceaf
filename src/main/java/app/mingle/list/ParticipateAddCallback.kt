/*
 * Handles the server reply to joining one mingle row and updates that row in place. On status
 * "200" it sets the participation flag from whether the reply carries a result, shows the icon,
 * opens the add dialog, raises the text count and passes the reply to the hosting context. A "401"
 * logs the user out, and any other status shows the message. The adapter, position and icon are
 * fixed when the callback is created, so the position must still point at the same mingle when the
 * reply arrives.
 */
package app.mingle.list

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.listeners2.StringResultListener
import app.network.NetworkCallHandler
import app.util.isNotNullOrEmpty
import app.util.logoutAndRedirect
import app.util.showToast
import app.util.valueOrEmpty
import com.google.gson.Gson
import com.taltarel.models.CommentsModelAdd
import retrofit2.Response

/**
 * Callback class for participate.
 */
class ParticipateAddCallback(
    val adapter: MingleListAdapter,
    val position: Int,
    val icon: ImageView
) : NetworkCallHandler.Listener {

    /**
     * The body is cast to CommentsModelAdd. A body of another type throws, which the catch only
     * prints, and a null body does nothing.
     */
    override fun <T> onSuccess(jsonResponse: Response<T>) {
        try {
            val commentsModelAdd = jsonResponse.body() as CommentsModelAdd?
            if (commentsModelAdd != null) {

                val status = commentsModelAdd.status.valueOrEmpty()
                val message = commentsModelAdd.message.valueOrEmpty()

                // Status is compared as text, so only the exact strings "200" and "401" pick their
                // branches.
                when (status) {

                    "200" -> {

                        // is_participate becomes "1" (in) when the reply brings the new
                        // participant, else "0" (asked: a request to the author)
                        val mingle = adapter.mingles[position]
                        // Any exception here is caught below and only printed.
                        val joined = commentsModelAdd.result != null
                        mingle.set_participate(if (joined) "1" else "0")

                        icon.visibility = View.VISIBLE

                        // This runs before the count update, so the dialog opens even when the
                        // count is missing or not numeric.
                        MingleListAdapter.showAddMingleDialog(adapter, position)

                        // update participations
                        val totalParticipations = mingle.total_participations
                        // With a null or empty count, nothing else happens here: the adapter is
                        // not notified and the context hears nothing.
                        if (totalParticipations.isNotNullOrEmpty()) {

                            // The count is kept as text, so "4" becomes "5" (when joined). A
                            // non-numeric value makes toInt throw after the flag and icon have
                            // already changed.
                            mingle.total_participations =
                                "" + (totalParticipations!!.toInt() + if (joined) 1 else 0)
                            adapter.notifyDataSetChanged()

                            // The hosting context must implement StringResultListener, or the cast
                            // throws into the catch. It receives "add" and the whole reply turned
                            // back into JSON by Gson.
                            val btnClickListener = adapter.context as StringResultListener
                            btnClickListener.onSuccess("add", Gson().toJson(commentsModelAdd))
                        }
                    }

                    "401" -> {
                        // unAuthenticated
                        adapter.context.logoutAndRedirect(message)
                    }

                    else -> {
                        // Statuses other than 200 and 401 show the server message as a toast.
                        adapter.context.showToast(message)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The error text appears near the bottom centre, 2 px up. It is skipped when empty or when it
     * is the literal "null" in any case.
     */
    override fun onError(code: Int, message: String) {
        val context = adapter.context
        if (context != null && message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 2)
            toast.show()
        }
    }
}
