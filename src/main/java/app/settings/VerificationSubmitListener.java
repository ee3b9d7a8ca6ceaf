/*
 * Sends an account-verification appeal typed into a dialog. On click, it reads the message field:
 * an empty message shows a Snackbar, and otherwise the verification id, step and message are
 * posted through a newly built Retrofit client run by NetworkCallHandler. Errors and replies with
 * a body dismiss the dialog and then show the message, except status 401, which logs the user out
 * instead.
 */
package app.settings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.taltarel.R;
import com.taltarel.models.CommonModel;
import com.taltarel.restapi.ApiInterface;
import com.taltarel.settings.AcVerStep1Activity;

import app.util.AndroidExtensionsKt;
import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class VerificationSubmitListener implements View.OnClickListener {
    public final AcVerStep1Activity activity;

    public final TextInputEditText messageInput;

    public final String verificationId;

    public final String step;

    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        String text = AndroidExtensionsKt.text(this.messageInput);
        // When the message is empty, no request is sent and the dialog stays open so the user can
        // type one.
        if (!AppUtilsKt.isNotNullOrEmpty(text)) {
            CoordinatorLayout coordinatorLayout = AcVerStep1Activity.getCoordinatorLayout(this.activity);
            String errorMessage = this.activity.getString(R.string.pls_enter_message);
            AppUtilsKt.showSnackbar(coordinatorLayout, errorMessage);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("verification_id", this.verificationId);
            map.put("step", this.step);
            // verification_id, step and message are the only fields sent.
            map.put("message", text);


            AcVerStep1Activity activityContext = this.activity;
            Retrofit.Builder builder = new Retrofit.Builder();
            // A new client is built on each click, with 60-second connect, read and write
            // timeouts. AuthHeaderInterceptor reads the saved token in its constructor, so the
            // request carries the token stored at click time.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).addInterceptor(new AuthHeaderInterceptor(activityContext)).build();
            ApiInterface apiInterface = AndroidExtensionsKt.createService(builder.client(client).baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);
            // The call is typed Call<CommonModel>, which matches the cast in onSuccess below.
            Call<CommonModel> call = apiInterface.appealForAccountVerification(map);
            String loadingText = activityContext.getString(R.string.loading);
            new NetworkCallHandler(activityContext, call, true, loadingText, new NetworkCallHandler.Listener() {

                @Override
                public void onError(int code, String message) {
                    Objects.requireNonNull(message, "message");
                    // The appeal dialog is closed before the error dialog opens, so the two are
                    // never shown together.
                    dialog.dismiss();
                    AcVerStep1Activity.showMessageDialog(activity, message);
                }

                @Override
                public <T> void onSuccess(Response<T> jsonResponse) {
                    Objects.requireNonNull(jsonResponse, "jsonResponse");
                    try {
                        Object body = jsonResponse.body();
                        // A null body returns without dismissing, leaving the appeal dialog open.
                        if (body == null) return;
                        CommonModel commonModel = (CommonModel) body;
                        String status = AppUtilsKt.valueOrEmpty(commonModel.getStatus());
                        String message = AppUtilsKt.valueOrEmpty(commonModel.getMessage());
                        // The "200" and default branches act the same; only "401" differs, logging
                        // out instead of showing the message.
                        switch (status) {
                            default: {
                                dialog.dismiss();
                                AcVerStep1Activity.showMessageDialog(activity, message);
                                break;
                            }
                            case "401": {
                                dialog.dismiss();
                                AppUtilsKt.logoutAndRedirect(activity, message);
                                break;
                            }
                            case "200": {
                                dialog.dismiss();
                                AcVerStep1Activity.showMessageDialog(activity, message);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Only printed. If the failure happens before a branch runs, the appeal
                        // dialog stays open.
                        e.printStackTrace();
                    }


                }

            });

        }
    }

    public VerificationSubmitListener(AcVerStep1Activity activity, TextInputEditText messageInput, String verificationId, String step, AlertDialog dialog) {
        this.activity = activity;
        this.messageInput = messageInput;
        this.verificationId = verificationId;
        this.step = step;
        this.dialog = dialog;
    }
}
