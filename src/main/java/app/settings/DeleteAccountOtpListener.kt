/*
 * Checks the OTP typed into the delete-account dialog against the code stored on SettingsActivity
 * and, when they match, sends the account deletion request. A failed check only shows a snackbar
 * and leaves the dialog open. A match closes the dialog and passes a newly built Retrofit call to
 * NetworkCallHandler, with DeleteAccountCallback as the listener for the result.
 */
package app.settings

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.isNotNullOrEmpty
import app.util.showSnackbar
import com.taltarel.R
import com.taltarel.models.CommonModel
import com.taltarel.restapi.ApiInterface
import com.taltarel.settings.SettingsActivity
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DeleteAccountOtpListener(val activity: SettingsActivity, val otpInput: EditText, val dialog:AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        val otp =  otpInput.getText().toString()
        // The input is trimmed before both checks, so " 1234 " matches a sent code of "1234", and
        // the trimmed value is what gets sent.
        if(!otp.trim().isNotNullOrEmpty() ){
            showSnackbar(activity.coordinatorLayout, activity.getString(R.string.please_enter_otp))
        }
        else if(otp.trim() != activity.sentOtp)
        {
            showSnackbar(activity.coordinatorLayout,activity.getString(R.string.otp_not_match))
        }else{
            dialog.dismiss()
            // A new client is built for each request, with 60-second connect, read and write
            // limits and an AuthHeaderInterceptor added.
            val retrofit = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
            val httpClient = OkHttpClient.Builder()
            httpClient.connectTimeout(60 , TimeUnit.SECONDS)
            httpClient.readTimeout(60,TimeUnit.SECONDS)
            httpClient.writeTimeout(60 , TimeUnit.SECONDS)
            httpClient.addInterceptor(AuthHeaderInterceptor(activity))
            retrofit.client(httpClient.build())
            retrofit.baseUrl(apiBaseUrl())
            val call: Call<CommonModel> = retrofit.build().create(ApiInterface::class.java).deleteAccount(otp.trim())
            // Constructing the handler starts the request at once with the loading dialog shown,
            // and the instance is not kept.
            NetworkCallHandler(
                activity,
                call,
                true,
                activity.getString(R.string.loading),
                DeleteAccountCallback(activity)
            )
        }
    }
}
