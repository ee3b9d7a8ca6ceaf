/*
 * Maps the checked button of the sign-up gender group to a label and stores it on SignUpActivity
 * through setGender.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.taltarel.R;
import com.taltarel.activities.SignUpActivity;

public final class GenderCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
   public final SignUpActivity activity;

   public GenderCheckedChangeListener(SignUpActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
      String gender;
      switch (checkedId) {
         case R.id.rb_female: {
            gender = "Female";
            break;
         }
         case R.id.rb_male: {
            gender = "Male";
            break;
         }
         // Any id other than the two named buttons maps to "Other", including -1, which RadioGroup
         // passes when the check is cleared.
         default: {
            gender = "Other";
            break;
         }
      }
      this.activity.setGender(gender);
   }
}
