/*
 * Handles the reply to the accept or reject action sent by RequestAdapter.sendRequestAction. On
 * status "200" it removes the request at the stored position, updates the rows, shows the message
 * in a snackbar and asks the context to start its progress. A "401" logs the user out, and other
 * statuses show the message in a snackbar. The position is bound when the request is sent.
 */
package app.mingle.list

import android.view.Gravity
import android.widget.Toast
import app.listeners2.StartProgressListener
import app.network.NetworkCallHandler
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.taltarel.models.RequestModel
import retrofit2.Response

/**
 * Network callback for request action.
 */
class RequestListCallback(val adapter: RequestAdapter, val position: Int) :
    NetworkCallHandler.Listener {

    override fun <T> onSuccess(jsonResponse: Response<T>) {
        try {

            // A body of another type throws and is only printed. A null body does nothing.
            val requestModel = jsonResponse.body() as RequestModel?
            if (requestModel != null) {

                val status = requestModel.status.valueOrEmpty()
                val message = requestModel.message.valueOrEmpty()

                when (status) {

                    "200" -> {

                        // Remove the request from list
                        adapter.requests.removeAt(position)
                        // The list has already shrunk, so the adapter's count matches the removal.
                        adapter.notifyItemRemoved(position)
                        // Rebinding from the removed position refreshes the positions held by the
                        // click listeners below. For example, after row 2 is removed, the row that
                        // was at 3 is bound again as 2.
                        adapter.notifyItemRangeChanged(position, adapter.requests.size)

                        adapter.coordinator.showSnackbar(message)
                        // The context must implement StartProgressListener, or the cast throws
                        // into the catch.
                        val listener = adapter.context as StartProgressListener
                        listener.onStartProgress()
                    }

                    "401" -> {
                        // unAuthenticated
                        adapter.context.logoutAndRedirect(message)
                    }

                    else -> {
                        // Other statuses show the server message in the same snackbar.
                        adapter.coordinator.showSnackbar(message)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A short bottom toast shows the error text, except when it is empty or "null".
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
