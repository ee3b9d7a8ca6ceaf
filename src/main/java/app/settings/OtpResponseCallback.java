/*
 * Handles the server reply to an OTP request for SettingsActivity. On "200" the returned OTP is
 * kept on the activity and the OTP dialog is opened, "401" logs out, "422" shows an alert dialog,
 * and any other status becomes a snackbar. Failures arriving in onError are shown as a white-text
 * snackbar.
 */
package app.settings;

import android.graphics.Color;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.settings.SettingsActivity;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class OtpResponseCallback implements NetworkCallHandler.Listener {
    public final SettingsActivity activity;

    public OtpResponseCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {
            CommonModel data = (CommonModel) jsonResponse.body();
            if (data != null) {
                String status = AppUtilsKt.valueOrEmpty(data.getStatus());
                String message = AppUtilsKt.valueOrEmpty(data.getMessage());
                switch (status) {
                    case "200":
                        // The OTP is written into sentOtp before showOtpDialog runs, so the value
                        // is already in place when the dialog opens.
                        this.activity.sentOtp = AppUtilsKt.valueOrEmpty(data.getOtp());
                        SettingsActivity.showOtpDialog(this.activity);
                        return;
                    case "401":
                        AppUtilsKt.logoutAndRedirect(this.activity, message);
                        return;
                    case "422":
                        // A "422" reply is shown in an alert dialog instead of a snackbar; its
                        // button only dismisses that alert.
                        AppUtilsKt.showAlertDialog(this.activity, this.activity.getString(R.string.alert), message, DismissClickListener.INSTANCE);
                        return;
                }

                AppUtilsKt.showSnackbar(SettingsActivity.getCoordinatorLayout(this.activity), message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(int code, String message) {
        CoordinatorLayout cl = SettingsActivity.getCoordinatorLayout(this.activity);
        // Nothing is shown if the layout is missing, or the message is empty or reads "null" in
        // any case.
        if (cl != null && ((message.length() > 0) && !message.equalsIgnoreCase("null"))) {
            Snackbar snackbar = Snackbar.make(cl, message, Snackbar.LENGTH_LONG);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }
}
