/*
 * Handles the server's reply to a setting change for one row of a PrivacySettingsAdapter. Errors
 * and null bodies show a long snackbar with white text on the adapter's coordinator layout. A body
 * is read as a CommonModel, and its status string picks the branch. On "200" the row's status is
 * set to the requested value, the list is refreshed and the value is saved as a preference. "401"
 * logs the user out, and anything else just shows the server message.
 */
package app.mingle.list;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.models.SettingsModel;

import java.util.Objects;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class SnackbarResponseCallback implements NetworkCallHandler.Listener {

    public final PrivacySettingsAdapter adapter;
    public final int position;
    public final String status;

    public SnackbarResponseCallback(PrivacySettingsAdapter adapter, int position, String status) {
        super();
        this.adapter = adapter;
        this.position = position;
        this.status = status;
    }

    @Override
    public void onError(int errorCode, String message) {
        CoordinatorLayout layout = adapter.coordinatorLayout;
        // No snackbar is shown without a layout, or for an empty or "null" message.
        if (layout != null && message.length() > 0 && !message.equalsIgnoreCase("null")) {
            Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {
            // The cast and every step below sit inside the try. A body of another type or a bad
            // position is therefore printed and otherwise ignored.
            CommonModel commonModel = (CommonModel) jsonResponse.body();
            if (commonModel != null) {
                String responseStatus = AppUtilsKt.valueOrEmpty(commonModel.getStatus());

                String message = AppUtilsKt.valueOrEmpty(commonModel.getMessage());

                switch (responseStatus) {
                    case "200":
                        AppUtilsKt.showSnackbar(adapter.coordinatorLayout, message);

                        // The row changes only after the server confirms, so a failed call leaves
                        // the shown status as it was.
                        SettingsModel model = adapter.items.get(this.position);
                        model.setStatus(this.status);
                        adapter.notifyDataSetChanged();


                        String type = adapter.items.get(this.position).getType();

                        // Keep the saved setting in step with the server.
                        if (Objects.equals(adapter.activityType, "is_privacy")) {
                            // The key is "p_" in privacy mode or "n_" otherwise, plus the row
                            // type. For example, type "photos" in privacy mode saves under
                            // "p_photos".
                            AppUtilsKt.savePreference(adapter.context, "p_" + type, this.status);
                        } else {
                            AppUtilsKt.savePreference(adapter.context, "n_" + type, this.status);
                        }
                        break;
                    case "401":
                        AppUtilsKt.logoutAndRedirect(adapter.context, message);
                        break;
                    default:
                        AppUtilsKt.showSnackbar(adapter.coordinatorLayout, message);
                        break;
                }
            } else {
                CoordinatorLayout layout = adapter.coordinatorLayout;
                // A null body falls back to the response_error string.
                String errorMessage = adapter.context.getString(R.string.response_error);
                if (layout != null && errorMessage.length() > 0 && !errorMessage.equalsIgnoreCase("null")) {
                    Snackbar snackbar = Snackbar.make(layout, errorMessage, Snackbar.LENGTH_LONG);
                    View view = snackbar.getView();
                    ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
