package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.taltarel.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoCirclesActivityTest {

    @Test
    public void selectCirclesOpensTheFirstChoiceOfCircles() {
        NoCirclesActivity activity = Robolectric.buildActivity(NoCirclesActivity.class).setup().get();
        activity.findViewById(R.id.btn_select_circles).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCirclesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("is_interest", next.getStringExtra("type"));
    }
}
