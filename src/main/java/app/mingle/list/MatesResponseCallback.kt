/*
 * Handles the server's answer to a mate action on one row of AddLinkMatesAdapter, chosen by
 * position. Errors become a toast at the bottom of the screen. A 200 status flips that row's
 * mate_status and redraws the list. A 401 logs the user out, and any other status is shown as a
 * toast.
 */
package app.mingle.list

import android.view.Gravity
import android.widget.Toast
import app.listeners2.TripleStringListener
import app.network.NetworkCallHandler
import app.util.logoutAndRedirect
import app.util.showToast
import app.util.valueOrEmpty
import com.taltarel.R
import com.taltarel.models.MatesModel
import retrofit2.Response

class MatesResponseCallback(private val adapter: AddLinkMatesAdapter, private val position: Int) : NetworkCallHandler.Listener {

    override fun onError(code: Int, message: String) {
        // Empty messages and the literal text "null", in any letter case, are not shown.
        if (message.isNotEmpty() && !message.equals("null", true)) {
            val toast = Toast.makeText(adapter.context, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 2)
            toast.show()
        }
    }

    override fun <T> onSuccess(jsonResponse: Response<T>) {
        try {
            // The cast is checked at run time, so a body of another type throws, and the catch
            // below only prints it.
            val model = jsonResponse.body() as MatesModel?
            if (model != null) {
                val status = model.status.valueOrEmpty()
                val message = model.message.valueOrEmpty()
                when (status) {
                    "200" -> {
                        // only the add mates screen is notified

                        if(adapter.activityType == "is_add_mates")
                            (adapter.context as TripleStringListener).onNotice("")
                        adapter.context.showToast(message)

                        // Flips the stored state: "0" becomes "1", while "1" and "2" both become
                        // "0"; any other value is left unchanged.
                        when (adapter.arrayList[position].mate_status.valueOrEmpty()) {
                            "0" -> adapter.arrayList[position].mate_status = "1"
                            "1" -> adapter.arrayList[position].mate_status = "0"
                            "2" -> adapter.arrayList[position].mate_status = "0"
                        }
                        // The row count does not change, so the whole list is redrawn to show the
                        // new state.
                        adapter.notifyDataSetChanged()
                    }
                    "401" -> adapter.context.logoutAndRedirect(message)

                    else -> adapter.context.showToast(message)
                }
            } else {
                // A null body falls back to the app's generic response error text, which is shown
                // only if it is not empty and not "null".
                val msg = adapter.context.getString(R.string.response_error)
                if (msg.isNotEmpty() && !msg.equals("null", true)) {
                    val toast = Toast.makeText(adapter.context, msg, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 2)
                    toast.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
