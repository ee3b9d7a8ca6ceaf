/*
 * Sets up the application process: multidex is installed before anything else runs, and an
 * activity lifecycle tracker is registered that reports the user's online state to the server. The
 * tracker counts started activities. When the count rises from zero it sends is_online "1", and
 * when it falls back to zero it sends "0". Each report builds its own OkHttp client with an auth
 * header interceptor and hands the call to NetworkCallHandler, whose reply goes to
 * OnlineStatusCallback.
 */
package com.taltarel.global;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;

import app.util.AndroidExtensionsKt;
import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;

public final class App extends MultiDexApplication {
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Loads the secondary dex files while the base context is being attached, before onCreate
        // or any activity runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One tracker instance receives the callbacks of every activity in the process, so its
        // counter spans the whole app rather than a single screen.
        registerActivityLifecycleCallbacks(new OnlineStatusTracker());
    }

    public static final class OnlineStatusTracker implements ActivityLifecycleCallbacks {
        // Number of started activities; the user goes online with the first and offline after the last.
        public int activeCount;

        /**
         * Sends a single map {"is_online": isOnline}. The given activity is used by the auth
         * interceptor and by the result callback, and it is whichever activity moved the count
         * across zero.
         */
        public final void updateOnlineStatus(final Activity activity, final String isOnline) {
            final HashMap<String, String> data = new HashMap<>();
            data.put("is_online", isOnline);

            Retrofit.Builder builder = new Retrofit.Builder();

            // Uses 60-second connect, read and write timeouts. A new client and service are built
            // on every report, and nothing is kept between calls.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .addInterceptor(new AuthHeaderInterceptor(activity)).build();

            ApiInterface apiService = AndroidExtensionsKt.createService(builder.client(client)
                    .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);

            Call<CommonModel> call = apiService.updateOnlineStatus(data);
            new NetworkCallHandler(activity, call, false, "", new OnlineStatusCallback(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Checked before the increment, so only the first start sends "1". Example: launching
            // A takes the count from 0 to 1 and sends "1"; starting B before A stops takes it to 2
            // and sends nothing.
            if (activeCount == 0) {
                updateOnlineStatus(activity, "1");
            }
            activeCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decremented before the check. When moving from A to B, B starts (count 2) before A
            // stops (count 1), so no "0" is sent; only the last stop, which brings the count to 0,
            // reports offline.
            activeCount--;
            if (activeCount == 0) {
                updateOnlineStatus(activity, "0");
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
