// Stand-in for GoogleSignIn of play-services-auth: signs in as the account a run or test puts in `account`.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The Google account the person picks; null = the person backs out. */
    public static GoogleSignInAccount account;
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored, so the ID token and email come back even when not requested,
        // unlike Google Sign-In.
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount picked = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (picked == null) return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        return Tasks.forResult(picked);
    }
}
