/*
 * Handles the server reply to leaving one mingle row. On status "200" it notes whether the user
 * was in (flag "1"), sets the flag to "3", hides the icon, and lowers the text count only if the
 * user was in. It then tells the hosting context "delete" with an empty payload. A "401" logs the
 * user out, and any other status shows the message. The adapter, position and icon are bound at
 * creation.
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
import com.taltarel.models.CommonModel
import retrofit2.Response

/**
 * Callback class for delete participate action
 */
class ParticipateRemoveCallback(
    val adapter: MingleListAdapter,
    val position: Int,
    val icon: ImageView
) : NetworkCallHandler.Listener {

    override fun <T> onSuccess(jsonResponse: Response<T>) {
        try {

            // A body that is not a CommonModel throws and is only printed. A null body does
            // nothing.
            val commonModel = jsonResponse.body() as CommonModel?
            if (commonModel != null) {

                val status = commonModel.status.valueOrEmpty()
                val message = commonModel.message.valueOrEmpty()

                when (status) {

                    "200" -> {

                        // Any exception here is caught below and only printed.
                        val mingle = adapter.mingles[position]
                        // This must be read before set_participate overwrites the flag. If the two
                        // lines were swapped, it would always see "3" and never decrement.
                        val joined = mingle.is_participate == "1"
                        mingle.set_participate("3")

                        icon.visibility = View.INVISIBLE

                        // update participations
                        val totalParticipations = mingle.total_participations
                        // A null or empty count skips both the adapter refresh and the context
                        // callback.
                        if (totalParticipations.isNotNullOrEmpty()) {

                            // For example, "5" becomes "4" (when it was in). A non-numeric value
                            // makes toInt throw after the flag and icon have already changed.
                            mingle.total_participations =
                                "" + (totalParticipations!!.toInt() - if (joined) 1 else 0)
                            adapter.notifyDataSetChanged()

                            // The context must implement StringResultListener, or the cast throws
                            // into the catch.
                            val btnClickListener = adapter.context as StringResultListener
                            btnClickListener.onSuccess("delete", "")
                        }
                    }

                    "401" -> {
                        // unAuthenticated
                        adapter.context.logoutAndRedirect(message)
                    }

                    else -> {
                        // Any status other than 200 or 401 toasts the server message.
                        adapter.context.showToast(message)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a short toast at the bottom centre, leaving out empty text and "null".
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
