/*
 * Switches the request list when a radio button is checked. The circle button sets the type to
 * "is_circle" and the mingle participation button sets "is_mingle_participate"; each then calls
 * reloadRequests(true). Any other checked id changes nothing.
 */
package app.comments;

import android.widget.RadioGroup;

import com.taltarel.R;
import com.taltarel.request.ManageRequestActivity;

public final class RequestTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final ManageRequestActivity activity;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId != R.id.rb_circle_request) {
            if (checkedId == R.id.rb_mingle_participate_request) {
                this.activity.setRequestType("is_mingle_participate");
                this.activity.reloadRequests(true);
            }
        } else {
            this.activity.setRequestType("is_circle");
            this.activity.reloadRequests(true);
        }
    }

    public RequestTypeListener(ManageRequestActivity activity) {
        this.activity = activity;
    }
}
