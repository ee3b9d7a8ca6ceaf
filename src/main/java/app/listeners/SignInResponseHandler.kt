/*
 * Handles the reply to a network call made from SignInActivity. On error, a non-empty message is
 * shown in a long Snackbar with white text on the activity's coordinator layout. On success, the
 * body is read as a CMSModel and its status string picks the path: "401" logs out and redirects,
 * "200" with a result shows that result as HTML in a dialog that must be answered, and any other
 * status shows the message in a snackbar. Agreeing marks the terms as accepted in activity.params
 * and calls SignInActivity.callSocialLogin. Disagreeing only closes the dialog.
 */
package app.listeners

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.util.Base64
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import app.network.NetworkCallHandler
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.taltarel.R
import com.taltarel.activities.SignInActivity
import com.taltarel.models.CMSModel
import retrofit2.Response

class SignInResponseHandler(private val activity: SignInActivity) : NetworkCallHandler.Listener {
    /**
     * The companion object is also the click listener for the negative button, so every dialog
     * that uses it shares one instance. It dismisses whichever dialog it is called for, and throws
     * if that dialog is null.
     */
    companion object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }
    }

    /**
     * Only message decides what is shown. Empty text and the literal "null" in any letter case are
     * skipped, so no blank or placeholder snackbar appears.
     */
    override fun onError(responseCode: Int, message: String) {
        val clMain = activity.coordinatorLayout

        // If the activity has no coordinator layout, the error is dropped without any output.
        clMain?.let {
            if (message.isNotEmpty() && !message.equals("null", true)) {
                val snackBar = Snackbar.make(clMain, message, Snackbar.LENGTH_LONG)
                val view = snackBar.view
                // Reaches into the Snackbar's own text view to force white text, whatever the
                // theme's default colour is.
                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                snackBar.show()
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun <T : Any?> onSuccess(jsonResponse: Response<T>) {
        try {
            val cmsModel = jsonResponse.body() as CMSModel?

            cmsModel?.let {
                val status = cmsModel.status.valueOrEmpty()
                val message = cmsModel.message.valueOrEmpty()

                // Status is matched as text, so a numeric 200 only matches if the model holds it
                // as the string "200".
                when (status) {

                    "401" -> {
                        // Un-Authorized Access
                        logoutAndRedirect(activity, message)

                    }

                    "200" -> {

                        // Show the terms and conditions

                        cmsModel.result?.let {

                            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_tc, null)
                            val builder = AlertDialog.Builder(activity)
                            // Back presses and taps outside the dialog can't close it, so it only
                            // closes through Agree or Disagree.
                            builder.setCancelable(false)
                            builder.setView(view)

                            val webView = view.findViewById<WebView>(R.id.web_view)
                            val webSettings = webView.settings
                            webSettings.javaScriptEnabled = true
                            // Base64 encoding keeps characters such as '#' and '%' in the HTML
                            // from being read as URL syntax by loadData. The bytes come from
                            // Kotlin's default UTF-8 encoding.
                            val encodedHtml = Base64.encodeToString(cmsModel.result!!.toByteArray(), Base64.NO_PADDING)
                            webView.loadData(encodedHtml, "text/html", "base64")

                            builder.setNegativeButton(R.string.disagree, DismissListener)
                            builder.setPositiveButton(R.string.agree, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // The flag goes into params before callSocialLogin runs, so
                                    // that call can already see it.
                                    activity.params.put("terms_and_condition_accepted", "1")
                                    SignInActivity.callSocialLogin(activity)
                                }
                            })

                            val alertDialog = builder.create()
                            alertDialog.show()

                        }

                    }
                    else -> {
                        // This covers every status other than 200 and 401, including an empty one.
                        showSnackbar(activity.coordinatorLayout, message)
                    }

                }

            }
        } catch (e: Exception) {
            // Any failure while handling a success reply is only printed, and no message is shown
            // to the user.
            e.printStackTrace()
        }

    }


}
