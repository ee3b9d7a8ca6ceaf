package app.mingle.list

import android.view.Gravity
import android.widget.Toast
import app.listeners2.StartProgressListener
import app.network.NetworkCallHandler
import app.util.logoutAndRedirect
import app.util.showToast
import app.util.valueOrEmpty
import com.taltarel.models.RequestModel
import retrofit2.Response

/**
 * Handles the reply to accepting or rejecting the circle request at position in
 * NotificationAdapter.
 */
class CircleRequestCallback(private val adapter: NotificationAdapter, private val position: Int) : NetworkCallHandler.Listener {

    override fun onError(code: Int, message: String) {
        if (message.isNotEmpty() && !message.equals("null", true)) {
            val toast = Toast.makeText(adapter.context, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 2)
            toast.show()
        }
    }

    override fun <T> onSuccess(jsonResponse: Response<T>) {
        try {
            // A null body is ignored and shows no message.
            val model = jsonResponse.body() as RequestModel?
            if (model != null) {
                val status = model.status.valueOrEmpty()
                val message = model.message.valueOrEmpty()
                when (status) {
                    "200" -> {
                        // On success the row is removed, then rows from position onward are
                        // rebound so their listeners pick up the shifted positions. The host must
                        // implement StartProgressListener.
                        adapter.notifications.removeAt(position)
                        adapter.notifyItemRemoved(position)
                        adapter.notifyItemRangeChanged(position, adapter.notifications.size)
                        (adapter.context as StartProgressListener).onStartProgress()
                    }
                    "401" -> adapter.context.logoutAndRedirect(message)
                    else -> adapter.context.showToast(message)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
