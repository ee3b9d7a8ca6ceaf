/*
 * Opens the location picker when a touch is released over the end drawable of the activity's
 * address field. It compares the raw X of the release with the field's getRight() minus the
 * drawable's width. On a hit it starts SelectLocationActivity for a result with request code 9 and
 * consumes the event. Any other touch returns false, so the field keeps its normal handling.
 */
package app.details;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.taltarel.mingle.CreateMingleActivity;
import com.taltarel.mingle.SelectLocationActivity;

public final class CreateMingleAddressTouchListener implements View.OnTouchListener {
    public final CreateMingleActivity activity;

    // Opens the location picker when the drawable at the right end of the address field is tapped.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float rawX = event.getRawX();
            EditText editText = activity.getEtAddress();
            int right = editText.getRight();
            EditText editText2 = activity.getEtAddress();
            // Index 2 of getCompoundDrawables is the right-hand drawable, so the field must have
            // one set.
            Drawable drawable = editText2.getCompoundDrawables()[2];
            // With getRight() 1000 and a drawable 60 pixels wide, a release at raw X 940 or more
            // opens the picker.
            if (rawX >= ((float) (right - drawable.getBounds().width()))) {
                Intent intent = new Intent(activity, SelectLocationActivity.class);
                activity.startActivityForResult(intent, 9);
                return true;
            }
        }
        return false;
    }

    public CreateMingleAddressTouchListener(CreateMingleActivity activity) {
        this.activity = activity;
    }
}
