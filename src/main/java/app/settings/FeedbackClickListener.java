/*
 * Sends the text typed into a feedback dialog to the server when its button is clicked. Empty
 * input is refused with a snackbar and the dialog stays open. Otherwise a Retrofit service is
 * built with an auth-header interceptor, addFeedback is handed to NetworkCallHandler, and the
 * anonymous listener closes the dialog on "200" or "401" and otherwise reports the server message.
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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.util.AndroidExtensionsKt;
import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class FeedbackClickListener implements View.OnClickListener {
    /**
     * Supplies the snackbar layout through SettingsActivity.getCoordinatorLayout and is the
     * context for strings, the interceptor, the keyboard and logout.
     */
    public final SettingsActivity activity;
    public final TextInputEditText feedbackField;
    /**
     * Dismissed only on a "200" or "401" reply, so on any other outcome the user can edit the text
     * and send it again.
     */
    public final AlertDialog dialog;

    public FeedbackClickListener(SettingsActivity activity, TextInputEditText feedbackField, AlertDialog dialog) {
        this.activity = activity;
        this.feedbackField = feedbackField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CoordinatorLayout cl;
        String str;
        String feedback = AndroidExtensionsKt.text(this.feedbackField);
        // Validation runs before any network work, so an empty field never produces a request.
        if (!AppUtilsKt.isNotNullOrEmpty(feedback)) {
            cl = SettingsActivity.getCoordinatorLayout(this.activity);
            str = this.activity.getString(R.string.please_enter_your_feedback);
            AppUtilsKt.showSnackbar(cl, str);
        } else {
            Map<String, String> parameters = new HashMap<>();
            // The server receives a single field named "text" holding the value returned by the
            // text extension.
            parameters.put("text", feedback);
            Retrofit.Builder builder = new Retrofit.Builder();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            // A new client is built on every click, each with 60-second connect, read and write
            // timeouts and an AuthHeaderInterceptor bound to this activity.
            OkHttpClient client = clientBuilder.connectTimeout(60L, unit).readTimeout(60L, unit).writeTimeout(60L, unit)
                    .addInterceptor(new AuthHeaderInterceptor(this.activity)).build();
            ApiInterface apiInterface = AndroidExtensionsKt.createService(builder.client(client)
                    .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);
            Call<CommonModel> call = apiInterface.addFeedback(parameters);
            // The handler is created and not stored; the result reaches the anonymous listener
            // below.
            new NetworkCallHandler(
                    this.activity,
                    call,
                    true,
                    this.activity.getString(R.string.loading),
                    new NetworkCallHandler.Listener() {
                        @Override
                        public <T> void onSuccess(Response<T> jsonResponse) {
                            try {
                                // A body of any other type throws here and is only logged by the
                                // catch, leaving the dialog open with no message.
                                CommonModel data = (CommonModel) jsonResponse.body();
                                if (data != null) {
                                    String status = AppUtilsKt.valueOrEmpty(data.getStatus());
                                    String message = AppUtilsKt.valueOrEmpty(data.getMessage());
                                    switch (status) {
                                        case "200":
                                            // On success the dialog is closed and the keyboard
                                            // hidden before the snackbar, which goes to the
                                            // activity's layout rather than the dialog.
                                            FeedbackClickListener.this.dialog.dismiss();
                                            AppUtilsKt.hideKeyboard(FeedbackClickListener.this.activity);
                                            AppUtilsKt.showSnackbar(SettingsActivity.getCoordinatorLayout(FeedbackClickListener.this.activity), message);
                                            return;
                                        case "401":
                                            FeedbackClickListener.this.dialog.dismiss();
                                            AppUtilsKt.logoutAndRedirect(FeedbackClickListener.this.activity, message);
                                            return;
                                    }
                                    // Statuses other than "200" and "401" show the server message
                                    // while the dialog stays open for another attempt.
                                    AppUtilsKt.showSnackbar(SettingsActivity.getCoordinatorLayout(FeedbackClickListener.this.activity), message);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            CoordinatorLayout cl = SettingsActivity.getCoordinatorLayout(FeedbackClickListener.this.activity);
                            // No snackbar when the layout is missing, the message is empty, or the
                            // message is the text "null" ignoring case.
                            if (cl != null && ((message.length() > 0) && !message.equalsIgnoreCase("null"))) {
                                Snackbar snackbar = Snackbar.make(cl, message, Snackbar.LENGTH_LONG);
                                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                                snackbar.show();
                            }
                        }
                    });
        }
    }
}
