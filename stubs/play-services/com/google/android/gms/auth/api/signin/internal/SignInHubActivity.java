// Stand-in for SignInHubActivity of play-services-auth: returns the account its intent carries (RESULT_CANCELED when none).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No account picker is shown, unlike the real activity; the intent's account decides.
        boolean picked = GoogleSignIn.getSignedInAccountFromIntent(getIntent()).isSuccessful();
        setResult(picked ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }
}
