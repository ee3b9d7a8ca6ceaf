/*
 * NetworkCallHandler listener used where a call's outcome needs no feedback. It reads the status
 * and message from a CommonModel body and reacts to just one status. onError only rejects a null
 * message.
 */
package app.details;

import com.taltarel.mingle.TaltaRelActivity;
import com.taltarel.models.CommonModel;

import java.util.Objects;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

/**
 * Acts only on a "401" status, logging out with the server message; every other
 * status and all errors stay silent.
 */
public final class TaltaRelApiErrorCallback implements NetworkCallHandler.Listener {
    public final TaltaRelActivity activity;

    @Override
    public final <T> void onSuccess(Response<T> jsonResponse) {
        Objects.requireNonNull(jsonResponse);
        try {
            // A body of another type throws ClassCastException, which is caught and printed.
            CommonModel response = (CommonModel) jsonResponse.body();
            // A null body, like a "200" status, is ignored.
            if (response != null) {
                String status = AppUtilsKt.valueOrEmpty(response.getStatus());
                String message = AppUtilsKt.valueOrEmpty(response.getMessage());
                switch (status) {
                    case "401":
                        AppUtilsKt.logoutAndRedirect(activity, message);
                        return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        // The error is otherwise discarded, so the user sees nothing when the call fails.
        Objects.requireNonNull(message);
    }

    public TaltaRelApiErrorCallback(TaltaRelActivity activity) {
        this.activity = activity;
    }
}
