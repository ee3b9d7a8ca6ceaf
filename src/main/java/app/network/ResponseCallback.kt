/*
 * Receives the Retrofit result for a NetworkCallHandler, closes its loading dialog if it is shown,
 * and forwards the outcome to the handler's listener, using error code 0 and the response_error
 * text for every failure.
 */
package app.network

import com.taltarel.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResponseCallback(val owner: NetworkCallHandler, val progressDialog: LoadingDialog) : Callback<Any> {
    override fun onFailure(call: Call<Any>, t: Throwable) {
        if(progressDialog.isShowing){
            progressDialog.dismiss()
        }
        owner.listener.onError(0 , owner.context!!.getString(R.string.response_error))
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if(progressDialog.isShowing){
            progressDialog.dismiss()
        }
        // A 2xx status alone is not enough: a null body, or one whose text form is blank, is also
        // reported as an error.
        if(response.isSuccessful && response.body()!=null && response.body().toString().trim().isNotEmpty()){
            owner.listener.onSuccess(response)
        }else{
            owner.listener.onError(0 , owner.context!!.getString(R.string.response_error))
        }

    }
}
