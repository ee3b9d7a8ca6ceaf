// Stand-in for LoginManager of the Facebook SDK (a sign-in service): logs in as the user a run or test puts in `token` and `me`.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    /** The access token the login gives; null = the person backs out. */
    public static String token;
    /** The user's /me JSON (id, email, first_name, last_name). */
    public static JSONObject me;
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are ignored here, while the SDK asks the person to grant them.
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(EXTRA_TOKEN, token)
                .putExtra(EXTRA_USER_ID, me == null ? null : me.optString("id"));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.loginCallback = callback;
    }

    public void logOut() {
        // Only the token is cleared; the SDK also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
