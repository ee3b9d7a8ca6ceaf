/*
 * Opens CmsActivity from the sign-up screen when a terms or privacy link is tapped, passing the
 * page to show in the page_name extra. The constructor stores a type code and the launching
 * activity, and onClick picks the page from the code.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.taltarel.activities.SignUpActivity;
import com.taltarel.settings.CmsActivity;

import java.util.Objects;

public final class CmsLinkClickListener implements View.OnClickListener {
    // 0 opens the terms of use, 1 the privacy policy
    public final int type;
    /**
     * Held as Object and cast to SignUpActivity on each click, so any other activity type fails
     * with a ClassCastException.
     */
    public final Object activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Codes other than 0 and 1 reach the default branch and throw a NullPointerException.
        switch (this.type) {
            case 0:
                SignUpActivity signUpActivity = (SignUpActivity) this.activity;
                Objects.requireNonNull(signUpActivity);
                Intent intent = new Intent(signUpActivity, CmsActivity.class);
                intent.putExtra("page_name", "terms_of_use");
                signUpActivity.startActivity(intent);
                return;
            case 1:
                SignUpActivity signUpActivity2 = (SignUpActivity) this.activity;
                Objects.requireNonNull(signUpActivity2);
                Intent intent2 = new Intent(signUpActivity2, CmsActivity.class);
                intent2.putExtra("page_name", "privacy_policy");
                signUpActivity2.startActivity(intent2);
                return;
            default:
                throw null;
        }
    }

    public CmsLinkClickListener(int type, Object activity) {
        this.type = type;
        this.activity = activity;
    }
}
