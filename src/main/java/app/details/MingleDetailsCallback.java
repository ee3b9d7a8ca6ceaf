/*
 * Handles the result of a mingle details request for MingleDetailsActivity. Errors show as a long
 * snackbar with white text. A successful body is routed by its status string: "200" replaces the
 * activity's mingles list with the single returned result and rebinds the view, "401" logs out and
 * redirects with the server message, and any other status shows that message in a snackbar.
 */
package app.details;

import android.graphics.Color;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.mingle.MingleDetailsActivity;
import com.taltarel.models.MingleModelAdd;

import java.util.Objects;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class MingleDetailsCallback implements NetworkCallHandler.Listener {

    public final MingleDetailsActivity activity;

    public MingleDetailsCallback(MingleDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int statusCode, String message) {
        // The statusCode is not used, and nothing is shown when the activity has no coordinator
        // layout to anchor the snackbar.
        CoordinatorLayout clRoot = activity.getCoordinatorLayout();
        // Empty messages and the literal "null" are not shown
        if (clRoot != null && message.length() > 0 && !message.equalsIgnoreCase("null")) {
            Snackbar snackbar = Snackbar.make(clRoot, message, Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {
            //noinspection unchecked
            Response<MingleModelAdd> response = (Response<MingleModelAdd>) jsonResponse;
            MingleModelAdd addResult = response.body();
            if (addResult != null) {
                final String status = AppUtilsKt.valueOrEmpty(addResult.getStatus());
                final String msg = AppUtilsKt.valueOrEmpty(addResult.getMessage());
                switch (status) {
                    case "200":
                        // Clearing first keeps the list at exactly one entry, so bindMingle sees
                        // only the fresh result.
                        activity.mingles.clear();
                        activity.mingles.add(Objects.requireNonNull(addResult.getResult()));
                        activity.bindMingle();
                        return;
                    case "401":
                        AppUtilsKt.logoutAndRedirect(activity, msg);
                        break;
                    default:
                        CoordinatorLayout clRoot = activity.getCoordinatorLayout();
                        AppUtilsKt.showSnackbar(clRoot, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
