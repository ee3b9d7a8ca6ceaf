package app.network;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.util.AndroidExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adds JSON and form headers and a bearer token to every request.
 */
public final class AuthHeaderInterceptor implements Interceptor {
    public final Context context;

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {

        // With no context or no stored token, the header is sent as "Bearer " with nothing after
        // it.
        String authToken = "";
        // addHeader appends, so headers already on the request are kept alongside these.
        Request.Builder newRequest = chain.request().newBuilder().addHeader("Accept", "application/json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("X-Requested-With", "XMLHttpRequest");
        StringBuilder sb = AndroidExtensionsKt.newStringBuilder("Bearer ");
        Context context = this.context;
        Intrinsics.checkNotNullParameter("token", "strKey");
        if (context != null) {
            if (!(((("token".length() > 0) ? 1 : 0) == 0) || kotlin.text.StringsKt.equals("token", "null", true))) {
                // Mode 0 is MODE_PRIVATE. The current empty value is the default when the key is
                // absent.
                authToken = context.getSharedPreferences("TaltaRel", 0).getString("token", authToken);
                Intrinsics.checkNotNull(authToken);
            }
        }
        newRequest.addHeader("Authorization", sb.append(authToken).toString());
        return chain.proceed(newRequest.build());
    }

    public AuthHeaderInterceptor(Context context) {
        this.context = context;
    }
}
