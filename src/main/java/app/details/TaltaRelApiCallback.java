/*
 * NetworkCallHandler listener that acts on the status in a CommonModel reply. It returns silently
 * for "200", and for "401" it logs out and redirects with the server message. Any other status
 * shows the message in a snackbar. onError shows the error text in a white-text snackbar when
 * there is a layout to attach it to.
 */
package app.details;

import static android.graphics.Color.WHITE;

import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.mingle.TaltaRelActivity;
import com.taltarel.models.CommonModel;

import java.util.Objects;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class TaltaRelApiCallback implements NetworkCallHandler.Listener {
    public final TaltaRelActivity activity;

    @Override
    public final <T> void onSuccess(Response<T> jsonResponse) {
        Objects.requireNonNull(jsonResponse);
        try {
            // A body that is not a CommonModel throws ClassCastException here, which is caught
            // below and only printed.
            CommonModel response = (CommonModel) jsonResponse.body();
            // A null body produces no feedback at all.
            if (response != null) {
                String status = AppUtilsKt.valueOrEmpty(response.getStatus());
                String message = AppUtilsKt.valueOrEmpty(response.getMessage());
                // A status of "500", or an empty one, matches neither case and falls through to
                // the snackbar.
                switch (status) {
                    case "200":
                        return;
                    case "401":
                        AppUtilsKt.logoutAndRedirect(activity, message);
                        return;
                }
                CoordinatorLayout coordinatorLayout = TaltaRelActivity.getCoordinatorLayout(activity);
                AppUtilsKt.showSnackbar(coordinatorLayout, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Objects.requireNonNull(message);
        CoordinatorLayout coordinatorLayout = TaltaRelActivity.getCoordinatorLayout(activity);
        boolean showMessage = true;
        // Shows nothing when the activity has no coordinator layout, or when the message is empty
        // or reads "null" in any letter case. errorCode is not read.
        if (coordinatorLayout == null || message.length() <= 0 || "null".equalsIgnoreCase(message)) {
            showMessage = false;
        }
        if (showMessage) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(WHITE);
            snackbar.show();
        }
    }

    public TaltaRelApiCallback(TaltaRelActivity activity) {
        this.activity = activity;
    }
}
