// Stand-in for CallbackManager of the Facebook SDK (a sign-in service): hands the stand-in login's result to its callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is handled here, while the SDK's manager also passes on
        // results for its other requests, such as sharing.
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) return false;
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
        } else if (token == null) {
            loginCallback.onError(new FacebookException("Log in failed"));
        } else {
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(LoginManager.EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(accessToken);
            loginCallback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
