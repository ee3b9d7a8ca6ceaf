package app.network;

import android.content.Context;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds JSON and form headers and a bearer token to every request.
 */
public final class AuthHeaderInterceptor implements Interceptor {
    public final Context context;
    // The token of the session the call was made in, read when the call is built, so a sign-out
    // right after it does not take the token from the request.
    private final String authToken;

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        // addHeader appends, so headers already on the request are kept alongside these.
        Request.Builder newRequest = chain.request().newBuilder().addHeader("Accept", "application/json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("X-Requested-With", "XMLHttpRequest");
        StringBuilder sb = new StringBuilder("Bearer ");
        newRequest.addHeader("Authorization", sb.append(authToken).toString());
        return chain.proceed(newRequest.build());
    }

    public AuthHeaderInterceptor(Context context) {
        this.context = context;
        // With no context or no stored token, the header is sent as "Bearer " with nothing after
        // it.
        String authToken = "";
        if (context != null) {
            if ("token".length() > 0 && !"null".equalsIgnoreCase("token")) {
                // Mode 0 is MODE_PRIVATE. The current empty value is the default when the key is
                // absent.
                authToken = context.getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("token", authToken);
                Objects.requireNonNull(authToken);
            }
        }
        this.authToken = authToken;
    }
}
