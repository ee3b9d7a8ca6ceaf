package app.profile;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.taltarel.mingle.SelectLocationActivity;
import com.taltarel.profile.EditProfileActivity;

/**
 * Start location picker activity.
 */
public final class AddressTouchListener implements View.OnTouchListener {

    public final EditProfileActivity activity;

    public AddressTouchListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
            // drawable; it must be set, or getBounds throws.
            final int drawableRight = 2;
            // Only a release within the drawable's width of the field's right edge opens the
            // picker; both are measured in the field's own coordinates.
            if (event.getX() >= (activity.address.getWidth() -
                    activity.address.getCompoundDrawables()[drawableRight].getBounds().width())) {
                Intent intent = new Intent(activity, SelectLocationActivity.class);
                activity.startActivityForResult(intent, 9);
                // Returning true consumes the touch so the field does not also handle it.
                return true;
            }
        }
        return false;
    }
}
