/*
 * Logs the user out when a dialog button is clicked. It first clears SessionStore's logged-in flag
 * and signs out of Firebase, Google and Facebook. It then builds a logout request keyed by the
 * device's Android ID. NetworkCallHandler is given that request, a loading message and a
 * TaltaRelApiCallback. Finally it redirects with a signed-out message.
 */
package app.details;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.taltarel.R;
import com.taltarel.mingle.TaltaRelActivity;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;
import app.util.AndroidExtensionsKt;
import app.util.AppUtilsKt;
import app.util.SessionStore;

public final class LogoutClickListener implements DialogInterface.OnClickListener {
    public final TaltaRelActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SessionStore sessionStore = SessionStore.instance;
        // Cleared before any sign-out call, so the flag is already false if a later step throws.
        SessionStore.loggedIn = false;
        FirebaseAuth.getInstance().signOut();
        AppUtilsKt.signOutGoogle(activity);
        AppUtilsKt.deleteFacebookPermissions();
        TaltaRelActivity taltaRelActivity = activity;
        HashMap<String, String> params = new HashMap<>();
        // "android_id" is Settings.Secure.ANDROID_ID. If it comes back null, requireNonNull throws
        // after the sign-outs above have already run, so no request is sent and no redirect
        // happens.
        String deviceId = Settings.Secure.getString(taltaRelActivity.getContentResolver(), "android_id");
        Objects.requireNonNull(deviceId);
        params.put("device_unique_id", deviceId);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Connect, read and write timeouts are 60 seconds each. A new OkHttpClient and Retrofit
        // instance are built on every click, and the interceptor is given the activity.
        OkHttpClient client = clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit)
                .addInterceptor(new AuthHeaderInterceptor(taltaRelActivity)).build();
        Call<CommonModel> call = AndroidExtensionsKt.createService(retrofitBuilder.client(client)
                .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class).logout(params);
        String loadingMessage = taltaRelActivity.getString(R.string.loading);
        TaltaRelApiCallback callback = new TaltaRelApiCallback(taltaRelActivity);
        // The reply is handled by TaltaRelApiCallback, so a 401 or an error message can still
        // reach the activity.
        new NetworkCallHandler(taltaRelActivity, call, false, loadingMessage, callback);
        Activity currentActivity = activity;
        String signedOutMessage = currentActivity.getString(R.string.sign_out_successfully);
        // Called straight after the handler is constructed, in the same click.
        AppUtilsKt.logoutAndRedirect(currentActivity, signedOutMessage);
    }

    public LogoutClickListener(TaltaRelActivity activity) {
        this.activity = activity;
    }
}
