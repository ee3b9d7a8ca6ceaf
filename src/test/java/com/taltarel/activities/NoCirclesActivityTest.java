/*
 * Tests NoCirclesActivity, shown to an account with no circles. Its button opens
 * SelectCirclesActivity with type "is_interest", and picking Friends there saves circle "2" and
 * leads through MyCirclesActivity to the board. The second test clears the circles that account()
 * adds, under the store's lock, before signing in, so the prefs it writes hold is_circle "N".
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.mingle.TaltaRelActivity;
import com.taltarel.mycircle.MyCirclesActivity;
import java.util.List;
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
        // The extra's value is "is_interest", not a circle value; the test checks it exactly as it
        // is.
        assertEquals("is_interest", next.getStringExtra("type"));
    }

    @Test
    public void theFirstChoiceOfCirclesGoesThroughMyCirclesToTheBoard() {
        Store.User me = Backend.account("nora@nocircles.test", "Nora", "Newcomer");
        synchronized (Backend.start().store) {
            me.circles.clear();
            me.isCircle = "N";
        }
        Backend.signedIn(me);
        NoCirclesActivity none = Robolectric.buildActivity(NoCirclesActivity.class).setup().get();
        none.findViewById(R.id.btn_select_circles).performClick();
        SelectCirclesActivity select = SelectCirclesActivityTest.open(shadowOf(none).getNextStartedActivity());
        // Friends starts without a tick, because the account's circles were cleared.
        assertEquals(android.R.color.transparent, SelectCirclesActivityTest.tick(select, "Friends"));
        SelectCirclesActivityTest.circle(select, "Friends").performClick();
        shadowOf(select).clickMenuItem(R.id.action_submit);
        // The next screen starts only after the server saves the choice, so the test peeks without
        // removing the intent until one appears.
        Backend.await(() -> shadowOf(select).peekNextStartedActivity() != null);
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(MyCirclesActivity.class.getName(), next.getComponent().getClassName());
        synchronized (Backend.start().store) {
            // Only circle "2" is saved, the id Backend.account's comment gives to Friends.
            assertEquals(List.of("2"), me.circles);
        }

        MyCirclesActivity mine = Robolectric.buildActivity(MyCirclesActivity.class, next).setup().get();
        Backend.await(() -> mine.recyclerView.getAdapter() != null);
        // One chosen circle gives one row.
        assertEquals(1, mine.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, mine.btnCreateCircle.getVisibility());
        mine.btnGoToTaltaRel.performClick();
        Intent board = shadowOf(mine).getNextStartedActivity();
        assertEquals(TaltaRelActivity.class.getName(), board.getComponent().getClassName());
        // Both flags together clear the task, so the board starts with no screens behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, board.getFlags());
        assertTrue(mine.isFinishing());
    }
}
