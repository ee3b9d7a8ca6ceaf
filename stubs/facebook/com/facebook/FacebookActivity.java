// Stand-in for FacebookActivity of the Facebook SDK (a sign-in service): returns the login its intent carries (RESULT_CANCELED when none).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once, while the SDK's activity first shows a sign-in screen.
        setResult(getIntent().getStringExtra(LoginManager.EXTRA_TOKEN) != null ? RESULT_OK : RESULT_CANCELED, getIntent());
        finish();
    }
}
