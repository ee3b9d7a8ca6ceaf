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
 * Handles the reply to accepting or rejecting the participation request at position in
 * NotificationAdapter.
 */
class ParticipateRequestCallback(private val adapter: NotificationAdapter, private val position: Int) : NetworkCallHandler.Listener {
    // The notification at position when the request was answered; found again by itself, as an
    // earlier answer may have removed a row meanwhile.
    private val notification = adapter.notifications[position]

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
                        // On success the row is removed where it stands now, then rows from there
                        // onward are rebound so their listeners pick up the shifted positions. The
                        // host must implement StartProgressListener.
                        val index = adapter.notifications.indexOf(notification)
                        if (index >= 0) {
                            adapter.notifications.removeAt(index)
                            adapter.notifyItemRemoved(index)
                            adapter.notifyItemRangeChanged(index, adapter.notifications.size)
                        }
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
