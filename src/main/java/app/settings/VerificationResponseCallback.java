/*
 * Handles the server reply to the first account-verification step and chooses a screen action from
 * the reply status and the two step values in its result. Status 401 logs the user out, status 200
 * branches on verified_step_one and then verified_step_two, and any other status shows the server
 * message. The outcomes are: show the message, offer an appeal for step one or two, save a
 * verified flag, or open AcVerStep2Activity with the verification code and finish the current
 * screen. Any exception while reading the body is printed and otherwise ignored.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.taltarel.models.SignInModel;
import com.taltarel.settings.AcVerStep1Activity;
import com.taltarel.settings.AcVerStep2Activity;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

import java.util.Objects;

import retrofit2.Response;

public final class VerificationResponseCallback implements NetworkCallHandler.Listener {
    /**
     * Used for message dialogs, appeal dialogs and starting step two.
     */
    public final AcVerStep1Activity activity;

    /**
     * Passed to the logout, preference-saving and alert helpers.
     */
    public final AcVerStep1Activity stepActivity;

    @Override
    public void onError(int code, String message) {
        // Network or HTTP failures show the given message in the same dialog used for server
        // messages; the code argument is not used.
        AcVerStep1Activity.showMessageDialog(activity, message);
    }

    @Override
    public <T> void onSuccess(Response<T> response) {
        Objects.requireNonNull(response, "jsonResponse");
        try {
            Object responseBody = response.body();
            if (responseBody == null) return;
            // The body is cast to SignInModel, so this listener only fits calls with that response
            // type. Any other type throws ClassCastException, which the catch below swallows.
            SignInModel signInModel = (SignInModel) responseBody;
            String status = AppUtilsKt.valueOrEmpty(signInModel.getStatus());
            String message = AppUtilsKt.valueOrEmpty(signInModel.getMessage());
            // The default branch is written first, but Java still matches "401" and "200" before
            // falling back to it.
            switch (status) {
                default: {
                    AcVerStep1Activity.showMessageDialog(activity, message);
                    break;
                }
                case "401": {
                    AppUtilsKt.logoutAndRedirect(stepActivity, message);
                    break;
                }
                case "200": {

                    // A 200 reply without a result does nothing.
                    if (signInModel.getResult() != null) {
                        SignInModel.Result result = signInModel.getResult();
                        String id = AppUtilsKt.valueOrEmpty(result.getId());
                        String stepOneVal = AppUtilsKt.valueOrEmpty(result.getVerified_step_one());
                        String stepTwoVal = AppUtilsKt.valueOrEmpty(result.getVerified_step_two());
                        String verificationCode = AppUtilsKt.valueOrEmpty(result.getVerification_code());
                        // verified_step_one "0", and any value not listed, shows nothing. "1" and
                        // "4" show the message, "3" offers an appeal for step "1", "5" shows an
                        // alert with a do-nothing button, and "2" defers to verified_step_two.
                        switch (stepOneVal) {
                            case "0": {
                                break;
                            }
                            case "1": {
                                AcVerStep1Activity.showMessageDialog(activity, message);
                                break;
                            }
                            case "2": {
                                // Within step one "2": "0" goes straight to step two, "5" goes
                                // there only from the alert's click listener, "2" stores verified
                                // = "1" before showing the message, "3" offers an appeal for step
                                // "2", and "1" and "4" show the message. Other values do nothing.
                                switch (stepTwoVal) {
                                    case "0": {
                                        Activity currentActivity = activity;
                                        Objects.requireNonNull(currentActivity);
                                        // The code travels as the "verification_code" extra.
                                        // Finishing the current screen means pressing back from
                                        // step two does not return here.
                                        Intent intent = new Intent(currentActivity, AcVerStep2Activity.class);
                                        intent.putExtra("verification_code", verificationCode);
                                        currentActivity.startActivity(intent);
                                        currentActivity.finish();
                                        break;
                                    }
                                    case "1": {
                                        AcVerStep1Activity.showMessageDialog(activity, message);
                                        break;
                                    }
                                    case "4": {
                                        AcVerStep1Activity.showMessageDialog(activity, message);
                                        break;
                                    }
                                    case "2": {
                                        AppUtilsKt.savePreference(stepActivity, "verified", "1");
                                        AcVerStep1Activity.showMessageDialog(activity, message);
                                        break;
                                    }
                                    case "5": {
                                        AppUtilsKt.showAlertDialog(stepActivity, "", message, new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int which) {
                                                // The alert is dismissed before navigating, so it
                                                // does not outlive the finished screen.
                                                dialogInterface.dismiss();
                                                Activity currentActivity = activity;
                                                Objects.requireNonNull(currentActivity);
                                                Intent intent = new Intent(currentActivity, AcVerStep2Activity.class);
                                                intent.putExtra("verification_code", verificationCode);
                                                currentActivity.startActivity(intent);
                                                currentActivity.finish();
                                            }

                                        });

                                        break;
                                    }
                                    case "3": {
                                        AcVerStep1Activity.showAppealDialog(activity, id, "2", message);
                                        break;
                                    }
                                }
                                // Without this break, the outer switch would fall through into
                                // case "3" and also open a step-one appeal dialog.
                                break;
                            }
                            case "3": {
                                AcVerStep1Activity.showAppealDialog(activity, id, "1", message);
                                break;
                            }
                            case "4": {
                                AcVerStep1Activity.showMessageDialog(activity, message);
                                break;
                            }

                            case "5": {
                                AppUtilsKt.showAlertDialog(stepActivity, "", message, NoOpDialogClickListener.INSTANCE);
                                break;
                            }

                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Only printed, so the user gets no feedback for a malformed reply.
            e.printStackTrace();
        }
    }

    public VerificationResponseCallback(AcVerStep1Activity activity, AcVerStep1Activity stepActivity) {
        this.activity = activity;
        this.stepActivity = stepActivity;
    }

}
