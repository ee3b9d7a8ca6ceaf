/*
 * Handles the server's reply to an account deletion request for SettingsActivity. A "200" status
 * also deletes the signed-in Firebase user and then logs out, "401" logs out, and any other status
 * is shown as a snackbar. Failures that reach onError are shown as a white-text snackbar instead.
 */
package app.settings;

import android.graphics.Color;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.settings.SettingsActivity;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class DeleteAccountCallback implements NetworkCallHandler.Listener {
    public final SettingsActivity activity;

    public DeleteAccountCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {
            // The cast assumes the call was typed to CommonModel; a mismatch throws and is only
            // logged by the catch below, so no message is shown.
            CommonModel data = (CommonModel) jsonResponse.body();
            if (data != null) {
                String status = AppUtilsKt.valueOrEmpty(data.getStatus());
                String message = AppUtilsKt.valueOrEmpty(data.getMessage());
                // Statuses are compared as exact strings; any status other than "200" or "401"
                // falls through to the snackbar after this block.
                if (!status.equals("200")) {
                    if (status.equals("401")) {
                        AppUtilsKt.logoutAndRedirect(activity, message);
                        return;
                    }
                } else {
                    // Also removes the signed-in Firebase user.
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    FirebaseUser user = auth.getCurrentUser();
                    if (user != null) {
                        // The deletion runs asynchronously; logoutAndRedirect below is called
                        // right away rather than after the task completes.
                        Task deleteTask = user.delete();
                        if (deleteTask != null) {
                            deleteTask.addOnCompleteListener(TaskCompleteListener.INSTANCE);
                        }
                    }
                    AppUtilsKt.logoutAndRedirect(activity, message);
                    return;
                }
                AppUtilsKt.showSnackbar(SettingsActivity.getCoordinatorLayout(activity), message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(int code, String message) {
        CoordinatorLayout cl = SettingsActivity.getCoordinatorLayout(activity);
        // Shows nothing when the layout is missing, the message is empty, or the message is the
        // literal text "null" in any case.
        if (cl != null && ((message.length() > 0) && !message.equalsIgnoreCase("null"))) {
            Snackbar snackbar = Snackbar.make(cl, message, Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
}
