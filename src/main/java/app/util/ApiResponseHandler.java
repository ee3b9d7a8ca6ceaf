package app.util;

import android.content.Context;

import com.taltarel.models.CommonModel;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import kotlin.jvm.internal.Intrinsics;

/**
 * Response listener that acts only on a 401 status, logging out with the server's message.
 */
public final class ApiResponseHandler implements NetworkCallHandler.Listener {

    public final Context context;

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        Intrinsics.checkNotNullParameter(jsonResponse, "jsonResponse");
        try {
            // The cast assumes a CommonModel body; any other type throws and is caught below.
            final CommonModel model = (CommonModel) jsonResponse.body();
            if (model != null) {
                final String status = AppUtilsKt.valueOrEmpty(model.getStatus());
                final String message = AppUtilsKt.valueOrEmpty(model.getMessage());
                // The hash only picks a case; equals confirms it, since different strings can
                // share a hash.
                switch (status.hashCode()) {
                    case 49586:
                        if (status.equals("200")) {
                            // do nothing
                        }
                        break;
                    case 51509:
                        if (status.equals("401")) {
                            AppUtilsKt.logoutAndRedirect(this.context, message);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int statusCode, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    public ApiResponseHandler(Context context) {
        this.context = context;
    }
}
