/*
 * Generic response handler for calls whose body is a CommonModel. It acts only on status "401",
 * logging out and redirecting with the server message. Status "200", every other status and all
 * network errors produce nothing. A body of another type throws in the cast, and the exception is
 * only printed.
 */
package app.util;

import android.content.Context;

import com.taltarel.models.CommonModel;

import retrofit2.Response;

import app.network.NetworkCallHandler;

public final class ApiResponseHandler implements NetworkCallHandler.Listener {

    public final Context context;

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {
            final CommonModel model = (CommonModel) jsonResponse.body();
            if (model != null) {
                final String status = AppUtilsKt.valueOrEmpty(model.getStatus());
                final String message = AppUtilsKt.valueOrEmpty(model.getMessage());
                // There is no default branch, so an unknown status is silently ignored.
                switch (status) {
                    case "200":
                        // do nothing
                        break;
                    case "401":
                        AppUtilsKt.logoutAndRedirect(this.context, message);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is empty, so network errors produce no message and no logout.
     */
    @Override
    public void onError(int statusCode, String message) {
    }

    public ApiResponseHandler(Context context) {
        this.context = context;
    }
}
