/*
 * Runs the sign-in screen. It checks e-mail and password input, starts Google and Facebook
 * sign-in, and sends login, social-login, terms-check, terms-page and device-detail requests
 * through Retrofit services that each call builds for itself. Every request goes to a
 * NetworkCallHandler together with a listener that takes the reply. handleSignInResponse turns a
 * SignInModel into stored preferences and the next screen, or into a dialog or snackbar. The
 * params field is shared state: the e-mail sign-in or the Google result fills it,
 * checkTermsAndConditions adds a terms flag to it, and callSocialLogin sends it unchanged, so it
 * must be complete before that call. Google results come back under request code 2 and sign-up
 * results under 3; any other code goes to the Facebook callback manager.
 */
package com.taltarel.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taltarel.R;
import com.taltarel.mingle.TaltaRelActivity;
import com.taltarel.models.CMSModel;
import com.taltarel.models.CommonModel;
import com.taltarel.models.SignInModel;
import com.taltarel.restapi.ApiInterface;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.util.AndroidExtensionsKt;
import app.listeners.ForgotPasswordClickListener;
import app.listeners.DismissDialogListener;
import app.listeners.SignInResponseHandler;
import app.listeners.SignInResponseCallback;
import app.listeners.FacebookProfileCallback;
import app.listeners.SignInRetryCallback;
import app.util.SessionStore;
import app.util.ApiResponseHandler;
import app.util.PushTokenListener;
import app.util.AppUtilsKt;
import app.network.AuthHeaderInterceptor;
import app.network.NetworkCallHandler;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Login Screen
 */
public final class SignInActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    public static final int ZERO = 0;

    /** The password of the last e-mail sign-in, kept in memory only (never stored), for the Firebase sign-in. */
    public static String password = "";

    /**
     * Assigned in onCreate and read through getCoordinatorLayout, which throws while it is still
     * null, so nothing may show a snackbar before onCreate has bound the views.
     */
    public CoordinatorLayout coordinatorLayout;

    /**
     * Checked by onClickSignIn, which also puts its trimmed text into the login request body.
     */
    public TextInputEditText etEmail;

    /**
     * Read twice: by onClickSignIn for the request body and by handleSignInResponse to fill the
     * static password, so the static field gets the text the field holds when the reply arrives.
     */
    public TextInputEditText etPassword;

    public AppCompatTextView tvForgotPass;

    public AppCompatButton btnSignIn;

    public LinearLayoutCompat llGoogle;

    public LinearLayoutCompat llFacebook;

    public AppCompatTextView tvNotAccount;

    /**
     * Built in onCreate to ask for an ID token and the e-mail address; its sign-in intent starts
     * under request code 2.
     */
    public GoogleSignInClient googleSignInClient;

    /**
     * Created in onCreate; onActivityResult passes it every OK result whose request code is
     * neither 2 nor 3, and onClickFacebook registers FacebookLoginCallback on it.
     */
    public CallbackManager callbackManager;

    /**
     * Request body for login and social login. onClickSignIn and the Google branch of
     * onActivityResult clear and refill it, checkTermsAndConditions adds
     * terms_and_condition_accepted, and callSocialLogin sends it, so each clear drops whatever an
     * earlier sign-in attempt put there.
     */
    public final HashMap<String, String> params = new HashMap<>();

    /**
     * Returns the snackbar anchor or throws UninitializedPropertyAccessException naming
     * coordinatorLayout when called before onCreate has assigned it; it therefore never returns
     * null.
     */
    public static final CoordinatorLayout getCoordinatorLayout(SignInActivity activity) {
        CoordinatorLayout layout = activity.coordinatorLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coordinatorLayout");
            // Not reached, because the call above throws; it only closes the branch.
            throw null;
        }
        return layout;
    }

    /**
     * Acts on the status string of a login or social-login reply. "200" with a result either asks
     * for e-mail verification or stores the session and profile and opens the next screen; "200"
     * without a result shows a generic error; "401" logs out with the server message; any other
     * status shows the server message in a snackbar.
     */
    public static final void handleSignInResponse(SignInActivity activity, SignInModel model) {
        String statusString = AppUtilsKt.valueOrEmpty(model.getStatus());
        String responseMessage = AppUtilsKt.valueOrEmpty(model.getMessage());
        switch (statusString) {
            case "200":
                if (model.getResult() != null) {
                    SignInModel.Result result = model.getResult();
                    //Ask the user to verify the email before logging in
                    if (!AppUtilsKt.isNotNullOrEmpty(result.getEmail_verified_at())) {
                        // An unverified account stops here, before any token or is_login
                        // preference is written; the negative button hands the dialog to
                        // ForgotPasswordClickListener, and the positive one uses
                        // DismissDialogListener.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.alert));
                        builder.setMessage(activity.getString(R.string.please_verify_email));
                        builder.setNegativeButton(R.string.request_again, new ForgotPasswordClickListener(activity));
                        builder.setPositiveButton(R.string.ok, DismissDialogListener.INSTANCE);
                        Dialog dialog = builder.create();
                        dialog.show();
                        return;
                    }
                    // Token and login flag are written before the device-details request below is
                    // built, so that request is created after the new token is already in the
                    // preferences.
                    AppUtilsKt.savePreference(activity, "token", AppUtilsKt.valueOrEmpty(model.getToken()));
                    AppUtilsKt.savePreference(activity, "is_login", "Y");

                    //Send device details to the server
                    HashMap<String, String> map = new HashMap<>();
                    map.put("device_unique_id", AppUtilsKt.getDeviceUniqueId(activity));
                    map.put("token", AppUtilsKt.getPreferenceString(activity, "push_token"));
                    Locale locale = Locale.getDefault();
                    // Only the language part of the default locale is sent; for a locale such as
                    // en_US the value is "en".
                    String language = locale.getLanguage();
                    map.put("language", language);
                    map.put("device_type", "Android");
                    StringBuilder osBuilder = new StringBuilder();
                    osBuilder.append("Android : ");
                    osBuilder.append(Build.VERSION.RELEASE);
                    // Appends the name of every Build.VERSION_CODES constant whose value equals
                    // the running SDK level. On API 29 device_os becomes "Android : 10 : Q :
                    // sdk=29"; if several constants share that value, each one is appended in
                    // turn.
                    for (Field field : Build.VERSION_CODES.class.getFields()) {
                        String fieldName = field.getName();
                        int fieldValue = -1;
                        try {
                            // The fields are static, so the Object argument is ignored. If reading
                            // a field fails, fieldValue stays -1, which never equals SDK_INT, so
                            // that field is skipped.
                            fieldValue = field.getInt(new Object());
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (fieldValue == Build.VERSION.SDK_INT) {
                            osBuilder.append(" : ").append(fieldName).append(" : ").append("sdk=");
                            osBuilder.append(fieldValue);
                        }
                    }
                    String deviceOs = osBuilder.toString();
                    map.put("device_os", deviceOs);
                    String deviceModel = Build.MODEL;
                    map.put("device_model", deviceModel);
                    String deviceManufacturer = Build.MANUFACTURER;
                    map.put("device_manufacturer", deviceManufacturer);
                    // These four values are fixed strings in this method, not read from the
                    // running build.
                    map.put("api_version", "1.0");
                    map.put("app_version", "20");
                    map.put("buildtype", "release");
                    map.put("buildversion", "0.0.3");
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                    // Each request gets its own client with 60-second connect, read and write
                    // timeouts and an AuthHeaderInterceptor bound to this activity; every request
                    // method in this class repeats the same setup.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(60L, TimeUnit.SECONDS)
                            .readTimeout(60L, TimeUnit.SECONDS)
                            .writeTimeout(60L, TimeUnit.SECONDS)
                            .addInterceptor(new AuthHeaderInterceptor(activity))
                            .build();
                    ApiInterface restInterface =
                            AndroidExtensionsKt.createService(retrofitBuilder.client(client)
                                            .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);
                    // The reply goes to an ApiResponseHandler bound to this activity; nothing in
                    // this method reads it.
                    Call<CommonModel> call = restInterface.appDetails(map);
                    String loadingMessage = activity.getString(R.string.loading);
                    NetworkCallHandler.Listener listener = new ApiResponseHandler(activity);
                    // The code does not wait for this call: the lines below store the user
                    // details, start the next screen and finish the activity while it is still
                    // running. It passes false where every other request here passes true.
                    new NetworkCallHandler(activity, call, false, loadingMessage, listener);

                    //Store user details
                    SignInModel.Result user = model.getResult();
                    // Uses the same result object that was checked above, so user is not null
                    // here.
                    AppUtilsKt.savePreference(activity, "user_id", AppUtilsKt.valueOrEmpty(user.getId()));
                    AppUtilsKt.savePreference(activity, "first_name", AppUtilsKt.valueOrEmpty(user.getFirst_name()));
                    AppUtilsKt.savePreference(activity, "last_name", AppUtilsKt.valueOrEmpty(user.getLast_name()));
                    AppUtilsKt.savePreference(activity, "email", AppUtilsKt.valueOrEmpty(user.getEmail()));
                    // Fills the static password from the field as it is now. The local password in
                    // onClickSignIn hides this field and never sets it, so after a Google login
                    // this holds whatever the field contains, possibly nothing.
                    password = StringsKt.trim(String.valueOf(activity.etPassword.getText())).toString();
                    AppUtilsKt.savePreference(activity, "profile_picture", AppUtilsKt.valueOrEmpty(user.getProfile_picture()));
                    AppUtilsKt.savePreference(activity, "register_type", AppUtilsKt.valueOrEmpty(user.getRegister_type()));
                    AppUtilsKt.savePreference(activity, "mobile_number", AppUtilsKt.valueOrEmpty(user.getMobile_number()));
                    AppUtilsKt.savePreference(activity, "gender", AppUtilsKt.valueOrEmpty(user.getGender()));
                    AppUtilsKt.savePreference(activity, "profession", AppUtilsKt.valueOrEmpty(user.getProfession()));
                    AppUtilsKt.savePreference(activity, "bio", AppUtilsKt.valueOrEmpty(user.getBio()));
                    AppUtilsKt.savePreference(activity, "latitude", AppUtilsKt.valueOrEmpty(user.getLatitude()));
                    AppUtilsKt.savePreference(activity, "longitude", AppUtilsKt.valueOrEmpty(user.getLongitude()));
                    AppUtilsKt.savePreference(activity, "address", AppUtilsKt.valueOrEmpty(user.getAddress()));
                    AppUtilsKt.savePreference(activity, "country", AppUtilsKt.valueOrEmpty(user.getCountry()));
                    AppUtilsKt.savePreference(activity, "state", AppUtilsKt.valueOrEmpty(user.getState()));
                    AppUtilsKt.savePreference(activity, "city", AppUtilsKt.valueOrEmpty(user.getCity()));
                    AppUtilsKt.savePreference(activity, "zipcode", AppUtilsKt.valueOrEmpty(user.getZipcode()));
                    AppUtilsKt.savePreference(activity, "is_interest", AppUtilsKt.valueOrEmpty(user.is_interest()));
                    AppUtilsKt.savePreference(activity, "is_circle", AppUtilsKt.valueOrEmpty(user.is_circle()));
                    AppUtilsKt.savePreference(activity, "verified", AppUtilsKt.valueOrEmpty(user.getVerified()));
                    AppUtilsKt.savePreference(activity, "is_password_set", AppUtilsKt.valueOrEmpty(user.is_password_set()));
                    // Privacy and notification blocks are optional. When one is absent its p_ or
                    // n_ keys are not written, so any values those keys already had stay in place.
                    if (user.getPrivacy() != null) {
                        SignInModel.Result.Privacy privacy = user.getPrivacy();
                        AppUtilsKt.savePreference(activity, "p_email", AppUtilsKt.valueOrEmpty(privacy.getEmail()));
                        AppUtilsKt.savePreference(activity, "p_contact", AppUtilsKt.valueOrEmpty(privacy.getContact()));
                        AppUtilsKt.savePreference(activity, "p_profession", AppUtilsKt.valueOrEmpty(privacy.getProfession()));
                        AppUtilsKt.savePreference(activity, "p_bio", AppUtilsKt.valueOrEmpty(privacy.getBio()));
                        AppUtilsKt.savePreference(activity, "p_interest", AppUtilsKt.valueOrEmpty(privacy.getInterest()));
                        AppUtilsKt.savePreference(activity, "p_mingle", AppUtilsKt.valueOrEmpty(privacy.getMingle()));
                        AppUtilsKt.savePreference(activity, "p_location", AppUtilsKt.valueOrEmpty(privacy.getLocation()));
                    }
                    if (user.getNotification() != null) {
                        SignInModel.Result.Notification notification = user.getNotification();
                        AppUtilsKt.savePreference(activity, "n_chat", AppUtilsKt.valueOrEmpty(notification.getChat()));
                        AppUtilsKt.savePreference(activity, "n_circle", AppUtilsKt.valueOrEmpty(notification.getCircle()));
                        AppUtilsKt.savePreference(activity, "n_innercircle", AppUtilsKt.valueOrEmpty(notification.getInnercircle()));
                        AppUtilsKt.savePreference(activity, "n_comment", AppUtilsKt.valueOrEmpty(notification.getComment()));
                        AppUtilsKt.savePreference(activity, "n_announcement", AppUtilsKt.valueOrEmpty(notification.getAnnouncement()));
                        AppUtilsKt.savePreference(activity, "n_participaction", AppUtilsKt.valueOrEmpty(notification.getParticipaction()));
                    }

                    //Open the next screen depending on the profile state
                    if (!"Y".equalsIgnoreCase(AppUtilsKt.valueOrEmpty(user.is_interest()))) {
                        // Checked in order: a user whose is_interest is not "Y" (in any case) goes
                        // to interest selection first, then one without is_circle "Y" goes to the
                        // circle screen, and only with both flags set does the main screen open.
                        // An empty or missing flag counts as not set.
                        activity.startActivity(new Intent(activity, SelectInterestActivity.class));
                    } else if (!"Y".equalsIgnoreCase(AppUtilsKt.valueOrEmpty(user.is_circle()))) {
                        activity.startActivity(new Intent(activity, NoCirclesActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, TaltaRelActivity.class));
                    }
                    // The toast and finish run after startActivity, so this screen closes once the
                    // next one has been started.
                    AppUtilsKt.showToast(activity, responseMessage);
                    activity.finish();
                    return;
                }
                // Reached for status 200 with no result object; the generic error replaces the
                // server message.
                CoordinatorLayout layout = getCoordinatorLayout(activity);
                String errorMessage = activity.getString(R.string.something_went_wrong);
                AppUtilsKt.showSnackbar(layout, errorMessage);
                return;
            // 401 logs out with the server's message instead of showing a snackbar.
            case "401":
                AppUtilsKt.logoutAndRedirect(activity, responseMessage);
                return;
        }
        // Any other status, including an empty one, shows the server's message.
        CoordinatorLayout layout = getCoordinatorLayout(activity);
        AppUtilsKt.showSnackbar(layout, responseMessage);
    }

    /**
     * Sets up a transparent status bar, the Google client, the Facebook callback manager and the
     * push-token request, then binds views and click listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag lets the window draw the status-bar background, which the transparent color
        // set next needs in order to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        setContentView(R.layout.activity_signin);

        // The ID token asked for here is what onActivityResult later stores as google_token; the
        // client id comes from the default_web_client_id string resource.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        this.googleSignInClient = GoogleSignIn.getClient(this, gso);
        this.callbackManager = CallbackManager.Factory.create();

        // Runs asynchronously and hands its result to PushTokenListener. Nothing here waits for
        // it, so a sign-in can go ahead before it completes.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new PushTokenListener(this));

        //Init Layout Elements
        this.coordinatorLayout = this.findViewById(R.id.coordinator_layout);
        this.etEmail = this.findViewById(R.id.et_email);
        this.etPassword = this.findViewById(R.id.et_password);
        this.tvForgotPass = this.findViewById(R.id.tv_forgot_pass);
        this.btnSignIn = this.findViewById(R.id.btn_sign_in);
        this.llGoogle = this.findViewById(R.id.ll_google);
        this.llFacebook = this.findViewById(R.id.ll_facebook);
        this.tvNotAccount = this.findViewById(R.id.tv_not_account);

        //Attach Click Event Listener to View Elements
        this.tvForgotPass.setOnClickListener(this);
        this.btnSignIn.setOnClickListener(this);
        this.llGoogle.setOnClickListener(this);
        this.llFacebook.setOnClickListener(this);
        this.tvNotAccount.setOnClickListener(this);

        //Touch the session store so that it is loaded
        SessionStore sessionStore = SessionStore.instance;
    }

    /**
     * Routes a click by view id to the matching handler; an id with no case is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                this.onClickSignIn(v);
                break;
            case R.id.ll_facebook:
                this.onClickFacebook(v);
                break;
            case R.id.ll_google:
                this.onClickGoogle(v);
                break;
            case R.id.tv_forgot_pass:
                this.onClickForgotPassword(v);
                break;
            case R.id.tv_not_account:
                this.onClickNotAccount(v);
                break;
        }
    }

    /**
     * Checks the e-mail first, then the password, and shows one snackbar for the first failure.
     * Only when both pass does it refill params and send the login request, whose reply goes to
     * SignInResponseCallback.
     */
    public final void onClickSignIn(View view) {
        Objects.requireNonNull(view, "view");
        String email = AndroidExtensionsKt.text(etEmail);
        // This local hides the static password field, so the field is not set here.
        String password = AndroidExtensionsKt.text(etPassword);

        if (!AppUtilsKt.isValidEmail(email)) {
            CoordinatorLayout layout = getCoordinatorLayout(this);
            String message = this.getString(R.string.please_enter_valid_email);
            AppUtilsKt.showSnackbar(layout, message);
        } else if (!AppUtilsKt.isNotNullOrEmpty(password)) {
            CoordinatorLayout layout = getCoordinatorLayout(this);
            String message = this.getString(R.string.please_enter_password);
            AppUtilsKt.showSnackbar(layout, message);
        } else {
            //Store parameters in Params variable
            this.params.clear();
            // The body uses the trimmed raw field text, which may differ from the values just
            // checked through AndroidExtensionsKt.text; register_type is "normal" here, where the
            // Google branch sets "google".
            this.params.put("email", StringsKt.trim(String.valueOf(this.etEmail.getText())).toString());
            this.params.put("password", StringsKt.trim(String.valueOf(this.etPassword.getText())).toString());
            params.put("register_type", "normal");

            //Call the login API
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .addInterceptor(new AuthHeaderInterceptor(this))
                    .build();
            ApiInterface restInterface =
                    AndroidExtensionsKt.createService(retrofitBuilder.client(client)
                                    .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);
            // Sends the params field itself, so any later change to params before the request goes
            // out would change the body.
            final Call<SignInModel> call = restInterface.login(params);
            String loadingMessage = getString(R.string.loading);

            //Handle Response
            NetworkCallHandler.Listener listener = new SignInResponseCallback(this);
            // Passes true, where the device-details call in handleSignInResponse passes false.
            new NetworkCallHandler(this, call, true, loadingMessage, listener);
        }
    }

    public final void onClickForgotPassword(View view) {
        Objects.requireNonNull(view, "view");
        this.startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * When offline it only shows internet_error; otherwise it starts the Google account chooser
     * under request code 2, which onActivityResult handles.
     */
    public final void onClickGoogle(View view) {
        Objects.requireNonNull(view, "view");
        if (AppUtilsKt.isOnline(this)) {
            Intent signInIntent = this.googleSignInClient.getSignInIntent();
            this.startActivityForResult(signInIntent, 2);
        } else {
            CoordinatorLayout layout = getCoordinatorLayout(this);
            String message = this.getString(R.string.internet_error);
            AppUtilsKt.showSnackbar(layout, message);
        }
    }

    /**
     * Starts sign-up under request code 3; an OK reply fills the e-mail and password fields in
     * onActivityResult.
     */
    public final void onClickNotAccount(View view) {
        Objects.requireNonNull(view, "view");
        this.startActivityForResult(new Intent(this, SignUpActivity.class), 3);
    }

    /**
     * Asks the server whether the given e-mail has accepted the terms. On "200" with is_accepted
     * "1" it adds the acceptance flag to the params field and calls callSocialLogin; on "200"
     * otherwise it fetches the terms_of_use page; "401" logs out and any other status shows the
     * message.
     */
    public final void checkTermsAndConditions(String email) {
        // This local map holds only the e-mail and hides the params field, which stays untouched
        // until acceptance is confirmed.
        final HashMap<String, String> params = new HashMap<>();
        params.put("email", email);

        //Check whether the terms and conditions were accepted
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(new AuthHeaderInterceptor(this))
                .build();
        ApiInterface restInterface =
                AndroidExtensionsKt.createService(retrofitBuilder.client(client)
                                .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);
        final Call<CommonModel> call = restInterface.checkTermsAndCondition(params);
        String loadingMessage = getString(R.string.loading);

        //Handle Response
        NetworkCallHandler.Listener listener = new NetworkCallHandler.Listener() {
            // Shows the message unless it is empty or the literal text "null"; statusCode is not
            // used.
            @Override
            public void onError(int statusCode, String message) {
                CoordinatorLayout layout = SignInActivity.getCoordinatorLayout(SignInActivity.this);
                if (layout != null && message.length() > 0 &&
                        !message.equalsIgnoreCase("null")) {
                    Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }

            // A null body does nothing at all, and any exception while reading it, including a
            // failed cast to CommonModel, is only printed, so the user sees no message in either
            // case.
            @Override
            public <T> void onSuccess(final Response<T> jsonResponse) {
                Objects.requireNonNull(jsonResponse, "jsonResponse");
                try {
                    CommonModel resObj = (CommonModel) jsonResponse.body();
                    if (resObj != null) {
                        String statusString = AppUtilsKt.valueOrEmpty(resObj.getStatus());
                        String responseMessage = AppUtilsKt.valueOrEmpty(resObj.getMessage());
                        switch (statusString) {
                            case "200":
                                // Only the exact string "1" counts as accepted; a value such as
                                // "true" or an empty one leads to the terms page instead.
                                if ("1".equals(AppUtilsKt.valueOrEmpty(
                                        resObj.is_accepted()))) {
                                    // Writes to the shared field, not to the local map above,
                                    // because callSocialLogin sends activity.params.
                                    SignInActivity.this.params.put("terms_and_condition_accepted", "1");
                                    SignInActivity.callSocialLogin(SignInActivity.this);
                                    return;
                                }
                                //Fetch the terms of use page
                                SignInActivity.fetchCms(SignInActivity.this);
                                return;
                            case "401":
                                AppUtilsKt.logoutAndRedirect(
                                        SignInActivity.this, responseMessage);
                                return;
                        }

                        // Any status other than 200 or 401 shows the server's message.
                        AppUtilsKt.showSnackbar(SignInActivity.getCoordinatorLayout(SignInActivity.this), responseMessage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new NetworkCallHandler(this, call, true, loadingMessage, listener);
    }

    //Fetch the terms of use page
    public static final void fetchCms(SignInActivity activity) {
        // Requests the page named terms_of_use and hands the CMSModel reply to
        // SignInResponseHandler. Nothing here touches params, so the social-login data gathered
        // earlier stays in place.
        HashMap<String, String> params = new HashMap<>();
        params.put("page_name", "terms_of_use");
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(new AuthHeaderInterceptor(activity))
                .build();
        ApiInterface restInterface =
                AndroidExtensionsKt.createService(retrofitBuilder.client(client)
                                .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);
        Call<CMSModel> call = restInterface.getCms(params);
        String loadingMessage = activity.getString(R.string.loading);

        //Handle Response
        NetworkCallHandler.Listener listener = new SignInResponseHandler(activity);
        new NetworkCallHandler(activity, call, true, loadingMessage, listener);
    }

    /**
     * Sends the params field as it stands, so it must already hold the provider fields and, after
     * a positive terms check, terms_and_condition_accepted; the reply goes to SignInRetryCallback.
     */
    public static final void callSocialLogin(SignInActivity activity) {

        //Call the social login API
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(new AuthHeaderInterceptor(activity))
                .build();
        ApiInterface restInterface =
                AndroidExtensionsKt.createService(retrofitBuilder.client(client)
                                .baseUrl(AndroidExtensionsKt.apiBaseUrl()), ApiInterface.class);
        final Call<SignInModel> call = restInterface.socialLogin(activity.params);
        String loadingMessage = activity.getString(R.string.loading);

        //Handle Response
        NetworkCallHandler.Listener listener = new SignInRetryCallback(activity);
        new NetworkCallHandler(activity, call, true, loadingMessage, listener);
    }

    /**
     * Handles Google sign-in (code 2), sign-up (code 3) and, through the default branch, the
     * Facebook login result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens unless resultCode is RESULT_OK and data is non-null. This also applies
        // to results meant for callbackManager in the default branch, which are dropped otherwise.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 2:
                    GoogleSignInAccount acct;
                    // The task is read right away: a failed task shows sign_in_failed and returns,
                    // and a successful one is unpacked below.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                    try {
                        if (task.isSuccessful()) {
                            // getResult with ApiException.class throws a stored ApiException,
                            // which the catch below turns into a snackbar.
                            acct = task.getResult(ApiException.class);
                        } else {
                            CoordinatorLayout layout = getCoordinatorLayout(this);
                            String message = this.getString(R.string.sign_in_failed);
                            if (message.length() > 0 &&
                                    !message.equalsIgnoreCase("null")) {
                                Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
                                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                                snackbar.show();
                            }
                            return;
                        }

                        if (acct != null) {
                            // A null ID token is saved as the text "null", because it is joined to
                            // an empty string.
                            AppUtilsKt.savePreference(this, "google_token", acct.getIdToken() + "");
                            String first_name = AppUtilsKt.valueOrEmpty(acct.getGivenName());
                            String last_name = AppUtilsKt.valueOrEmpty(acct.getFamilyName());
                            String email = AppUtilsKt.valueOrEmpty(acct.getEmail());
                            String social_id = AppUtilsKt.valueOrEmpty(acct.getId());
                            // With no family name the given name is used again; a given name "Ana"
                            // and no family name sends first_name and last_name both as "Ana".
                            if (last_name.length() == 0) {
                                last_name = first_name;
                            }

                            // params is filled before the terms check because callSocialLogin
                            // later sends this same map.
                            this.params.clear();
                            this.params.put("first_name", first_name);
                            this.params.put("last_name", last_name);
                            this.params.put("email", email);
                            this.params.put("social_id", social_id);
                            this.params.put("register_type", "google");

                            AppUtilsKt.signOutGoogle(this);

                            this.checkTermsAndConditions(email);

                        } else {
                            CoordinatorLayout layout = getCoordinatorLayout(this);
                            String message = this.getString(R.string.sign_in_failed);
                            if (message.length() > 0 && !message.equalsIgnoreCase("null")) {
                                Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
                                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                                snackbar.show();
                            }
                        }

                        // Every path of this case returns, so control never falls through into
                        // case 3.
                        return;

                    } catch (ApiException e) {
                        CoordinatorLayout layout = getCoordinatorLayout(this);
                        String message = e.getMessage();
                        if (message.length() > 0 && !message.equalsIgnoreCase("null")) {
                            Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
                            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                            snackbar.show();
                        }

                        return;
                    }
                // Copies the e-mail and password returned by the sign-up screen into the fields; a
                // missing, empty or literal "null" extra clears the field instead.
                case 3:
                    //Update Email and Password to Input Fields
                    String extra = data.getStringExtra("email");
                    String text;

                    //Validation
                    if (extra != null && extra.length() > 0 &&
                            !extra.equalsIgnoreCase("null")) {
                        text = extra;
                    } else {
                        text = "";
                    }

                    this.etEmail.setText(text);
                    extra = data.getStringExtra("password");
                    if (extra != null && extra.length() > 0 &&
                            !extra.equalsIgnoreCase("null")) {
                        text = extra;
                    } else {
                        text = "";
                    }

                    this.etPassword.setText(text);
                    break;
                default:
                    // Any other request code is passed to callbackManager, which delivers Facebook
                    // login results to the FacebookLoginCallback registered in onClickFacebook.
                    this.callbackManager.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * When online, starts Facebook login asking for email and public_profile and registers a new
     * FacebookLoginCallback on the shared callbackManager on every click; offline, it only shows
     * internet_error.
     */
    public final void onClickFacebook(View view) {
        Objects.requireNonNull(view, "view");
        if (AppUtilsKt.isOnline(this)) {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.logInWithReadPermissions(this, Arrays.asList(
                    "email", "public_profile"
            ));
            LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookLoginCallback(this));
        } else {
            CoordinatorLayout layout = getCoordinatorLayout(this);
            String message = this.getString(R.string.internet_error);
            AppUtilsKt.showSnackbar(layout, message);
        }
    }

    /**
     * Facebook login result: on success reads the profile, on error shows a snackbar.
     */
    public static final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        /**
         * The screen whose preferences and snackbar anchor the callback uses.
         */
        public final SignInActivity activity;

        public FacebookLoginCallback(SignInActivity activity) {
            this.activity = activity;
        }

        /**
         * Saves the access token, then asks asynchronously for id, email, first_name and
         * last_name; FacebookProfileCallback receives this callback object, not the activity,
         * along with the reply.
         */
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            // The token is joined to an empty string, so a null value would be stored as the text
            // "null".
            AppUtilsKt.savePreference(activity, "facebook_token", "" + accessToken.getToken());
            //get details after login successfully
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookProfileCallback(this));
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,email,first_name,last_name");
            request.setParameters(parameters);
            request.executeAsync();
        }

        /**
         * A cancelled login does nothing and shows no message.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
            // Shows the SDK's message unless it is empty or the literal text "null".
            CoordinatorLayout layout = SignInActivity.getCoordinatorLayout(activity);
            String strMsg = e.getMessage();
            if (layout != null && strMsg.length() > 0 && !strMsg.equalsIgnoreCase("null")) {
                Snackbar snackbar = Snackbar.make(layout, strMsg, Snackbar.LENGTH_LONG);
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
            }

        }
    }

    /**
     * Only checks that the argument is not null; a failed connection produces no message.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Objects.requireNonNull(connectionResult, "connectionResult");

    }
}
