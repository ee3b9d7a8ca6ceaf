/*
 * Validates and submits a change-password form shown in a dialog. The checks run in a fixed order
 * and only the first failing one is reported as a snackbar, leaving the dialog open. When all
 * pass, the keyboard is hidden and changePassword is sent with the old and new passwords through a
 * freshly built authenticated Retrofit service. The response listener closes the dialog on "200"
 * or "401" and otherwise shows the server message.
 */
package app.settings;

import android.view.View;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;
import com.taltarel.settings.SettingsActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.util.AndroidExtensionsKt;
import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class PasswordChangeListener implements View.OnClickListener {
    public final SettingsActivity activity;
    /**
     * Current password; it is only checked for presence, never for length or format.
     */
    public final TextInputEditText oldPasswordField;
    public final TextInputEditText newPasswordField;
    /**
     * Used only to compare against the new password; its value is not sent to the server.
     */
    public final TextInputEditText confirmPasswordField;
    /**
     * Closed by the response listener on "200" or "401"; validation failures and other statuses
     * leave it open.
     */
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        String old = AndroidExtensionsKt.text(this.oldPasswordField);
        String newPass = AndroidExtensionsKt.text(this.newPasswordField);
        String confirm = AndroidExtensionsKt.text(this.confirmPasswordField);
        String str;
        // Order matters: old password present, new password present, length, format, confirmation
        // present, match. For example, old "x" with new "abc1234" (7 characters) stops at the
        // length check, so the format message never appears even if the format is also wrong.
        if (!AppUtilsKt.isNotNullOrEmpty(old)) {
            CoordinatorLayout s = SettingsActivity.getCoordinatorLayout(this.activity);
            str = this.activity.getString(R.string.please_enter_old_password);
            AppUtilsKt.showSnackbar(s, str);
        } else if (!AppUtilsKt.isNotNullOrEmpty(newPass)) {
            CoordinatorLayout s = SettingsActivity.getCoordinatorLayout(this.activity);
            str = this.activity.getString(R.string.please_enter_new_password);
            AppUtilsKt.showSnackbar(s, str);
        } else if (newPass.length() < 8) {
            CoordinatorLayout s = SettingsActivity.getCoordinatorLayout(this.activity);
            str = this.activity.getString(R.string.please_enter_password_minimum);
            AppUtilsKt.showSnackbar(s, str);
        } else if (!AppUtilsKt.isValidPassword(newPass)) {
            CoordinatorLayout s = SettingsActivity.getCoordinatorLayout(this.activity);
            str = this.activity.getString(R.string.password_validation);
            AppUtilsKt.showSnackbar(s, str);
        } else if (!AppUtilsKt.isNotNullOrEmpty(confirm)) {
            CoordinatorLayout s = SettingsActivity.getCoordinatorLayout(this.activity);
            str = this.activity.getString(R.string.please_enter_confirm_password);
            AppUtilsKt.showSnackbar(s, str);
        } else if (!Objects.equals(newPass, confirm)) {
            CoordinatorLayout s = SettingsActivity.getCoordinatorLayout(this.activity);
            str = this.activity.getString(R.string.password_should_be_same);
            AppUtilsKt.showSnackbar(s, str);
        } else {
            // Hidden before sending; on success it is hidden again after the dialog closes.
            AppUtilsKt.hideKeyboard(this.activity);
            Map<String, String> parameters = new HashMap<>();
            // The confirmation is not part of the request; the server gets only these two keys.
            parameters.put("old_password", old);
            parameters.put("new_password", newPass);
            Retrofit.Builder builder = new Retrofit.Builder();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            // A new client is built on every submit with 60-second connect, read and write
            // timeouts and an AuthHeaderInterceptor made from this activity.
            OkHttpClient client = clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit)
                    .addInterceptor(new AuthHeaderInterceptor(this.activity)).build();
            ApiInterface apiInterface = AndroidExtensionsKt.createService(builder.client(client)
                    .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);
            Call<CommonModel> call = apiInterface.changePassword(parameters);
            new NetworkCallHandler(
                    this.activity,
                    call,
                    true,
                    this.activity.getString(R.string.loading),
                    new NetworkCallHandler.Listener() {
                        @Override
                        public <T> void onSuccess(Response<T> jsonResponse) {
                            try {
                                // Any body that is not a CommonModel throws here and is only
                                // logged, so the user sees no message and the dialog stays open.
                                CommonModel data = (CommonModel) jsonResponse.body();
                                if (data != null) {
                                    String status = AppUtilsKt.valueOrEmpty(data.getStatus());
                                    String message = AppUtilsKt.valueOrEmpty(data.getMessage());
                                    switch (status) {
                                        case "200":
                                            // The snackbar targets the activity's layout, so it is
                                            // shown first and the dialog is then closed without
                                            // taking the message with it.
                                            AppUtilsKt.showSnackbar(SettingsActivity.getCoordinatorLayout(PasswordChangeListener.this.activity), message);
                                            PasswordChangeListener.this.dialog.dismiss();
                                            AppUtilsKt.hideKeyboard(PasswordChangeListener.this.activity);
                                            return;
                                        case "401":
                                            PasswordChangeListener.this.dialog.dismiss();
                                            AppUtilsKt.logoutAndRedirect(PasswordChangeListener.this.activity, message);
                                            return;
                                    }
                                    // Any other status shows the server message and keeps the
                                    // dialog open so the fields can be corrected.
                                    AppUtilsKt.showSnackbar(SettingsActivity.getCoordinatorLayout(PasswordChangeListener.this.activity), message);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            CoordinatorLayout cl = SettingsActivity.getCoordinatorLayout(PasswordChangeListener.this.activity);
                            // Skipped when the layout is missing, the message is empty, or it
                            // equals "null" ignoring case.
                            if (cl != null && ((message.length() > 0) && !message.equalsIgnoreCase("null"))) {
                                Snackbar snackbar = Snackbar.make(cl, message, Snackbar.LENGTH_LONG);
                                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                                snackbar.show();
                            }
                        }
                    });
        }
    }

    /**
     * Stores all references as given; nothing is read from the fields until onClick.
     */
    public PasswordChangeListener(SettingsActivity activity, TextInputEditText oldPasswordField,
            TextInputEditText newPasswordField, TextInputEditText confirmPasswordField, AlertDialog dialog) {
        this.activity = activity;
        this.oldPasswordField = oldPasswordField;
        this.newPasswordField = newPasswordField;
        this.confirmPasswordField = confirmPasswordField;
        this.dialog = dialog;
    }
}
