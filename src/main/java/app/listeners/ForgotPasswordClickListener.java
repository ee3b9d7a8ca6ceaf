/*
 * Handles a click in the forgot-password dialog by sending the email field's text to the
 * verifyEmail endpoint. Each click builds its own OkHttp client and Retrofit instance. The client
 * has 60-second connect, read and write timeouts and an AuthHeaderInterceptor. Retrofit uses a
 * Gson converter and the base URL from apiBaseUrl. The call, a true flag, the loading text and a
 * CommonResponseCallback go to a new NetworkCallHandler, which is not kept.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;
import app.util.AndroidExtensionsKt;

import com.taltarel.R;
import com.taltarel.activities.SignInActivity;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ForgotPasswordClickListener implements DialogInterface.OnClickListener {
   public final SignInActivity activity;

   public ForgotPasswordClickListener(SignInActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The dialog is dismissed first, for any button this listener is bound to.
      dialog.dismiss();
      HashMap<String, String> params = new HashMap<>();
      AppCompatEditText etEmail = this.activity.etEmail;
      // String.valueOf turns a null Editable into the text "null". Surrounding whitespace is
      // trimmed, so "  x  " is sent as "x".
      params.put("email", kotlin.text.StringsKt.trim(String.valueOf(etEmail.getText())).toString());
      Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      OkHttpClient client = clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit)
              .addInterceptor(new AuthHeaderInterceptor(this.activity)).build();
      Retrofit retrofit = retrofitBuilder.client(client)
              .baseUrl(AndroidExtensionsKt.apiBaseUrl())
              .addConverterFactory(GsonConverterFactory.create())
              .build();
      Call<CommonModel> call = retrofit.create(ApiInterface.class).verifyEmail(params);
      // The loading text goes to NetworkCallHandler, and replies are shown by
      // CommonResponseCallback on this activity.
      String loadingText = this.activity.getString(R.string.loading);
      CommonResponseCallback callback = new CommonResponseCallback(this.activity);
      new NetworkCallHandler(this.activity, call, true, loadingText, callback);
   }
}
