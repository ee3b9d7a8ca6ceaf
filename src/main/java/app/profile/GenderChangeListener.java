/*
 * Keeps the edit-profile activity's gender string in step with the selected radio button. The male
 * and female buttons map to "Male" and "Female", and any other checked id, including -1 when the
 * group is cleared, maps to "Other".
 */
package app.profile;

import android.widget.RadioGroup;

import com.taltarel.R;
import com.taltarel.profile.EditProfileActivity;

public final class GenderChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final EditProfileActivity activity;

    public GenderChangeListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_male:
                activity.gender = "Male";
                break;
            case R.id.rb_female:
                activity.gender = "Female";
                break;
            default:
                activity.gender = "Other";
                break;
        }
    }
}
