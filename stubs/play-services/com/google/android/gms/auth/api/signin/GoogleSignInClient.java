// Stand-in for GoogleSignInClient of play-services-auth: its sign-in intent opens the stand-in SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class).putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignIn.account);
    }

    /**
     * Only a completed task, unlike the real client, which signs the account out.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
