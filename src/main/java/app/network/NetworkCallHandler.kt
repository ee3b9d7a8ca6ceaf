/*
 * Starts a Retrofit call only when the device reports an active Wi-Fi or mobile network, and does
 * all of its work inside the constructor. It first hides the soft keyboard. It then either
 * enqueues the call with a ResponseCallback that holds this handler and a LoadingDialog, or
 * reports an offline error to the listener at once. The callback later reads the public context
 * and listener fields to route the result.
 */
package app.network

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.inputmethod.InputMethodManager
import com.taltarel.R
import retrofit2.Call
import retrofit2.Response

class NetworkCallHandler(val context:Context?, call: Call<*>, showLoading:Boolean, loadingMsg: String, val listener: NetworkCallHandler.Listener) {
    private val showLoading:Boolean


    init {
        this.showLoading = showLoading
        /* hide the keyboard from view  start*/
        if(context !=null){
            // The cast means a non-null context must be an Activity, and the keyboard is hidden
            // only if some view currently holds focus.
            val currentFocus = (context as Activity).currentFocus
            if(currentFocus !=null){
                val imm: InputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager;
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        /* hide the keyboard from view  end*/
        /* check that the device has active Internet connection start */
        var haveConnectedWifi = false;
        var haveConnectedMobile = false;

        if (context != null) {
            val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            if(activeNetwork != null){
                // Only the Wi-Fi and mobile types set a flag, so any other network type leaves
                // both false and takes the offline branch.
                when (activeNetwork.type) {
                    ConnectivityManager.TYPE_WIFI -> haveConnectedWifi = true
                    ConnectivityManager.TYPE_MOBILE -> haveConnectedMobile = true
                }
            }
        }
        /* check that the device has active Internet connection end */
        if(haveConnectedWifi || haveConnectedMobile){
            // The dialog is built even when showLoading is false because the callback always
            // receives it, and the callback dismisses it only if it is showing.
            val progressDialog: LoadingDialog = LoadingDialog(context!!)
            progressDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if(showLoading){
                progressDialog.setCancelable(false)
                progressDialog.show()
            }
            (call as Call<Any>).enqueue(ResponseCallback( this , progressDialog))
        }else{
            // No request is sent in this case, and it uses error code 0, as the response failures
            // in ResponseCallback do.
            listener.onError(0 , (context!!.getString(R.string.internet_error)))
        }

    }

    interface Listener{
        fun <T> onSuccess(response: Response<T>)
        fun onError(code:Int , message:String)
    }
}
