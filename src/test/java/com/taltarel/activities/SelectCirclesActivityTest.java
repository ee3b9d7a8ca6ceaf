/*
 * Exercises the circle picker in the two modes chosen by the "type" extra. In "is_circle" mode the
 * signed-in user picks their own circles. There the test checks three things: the add-interest
 * button hands off to the interest picker and the list reloads on return; submitting without a
 * valid choice is refused; and a valid choice is saved to the store and to the "is_circle"
 * preference. In "is_profile" mode, opened for another user, each tap either sends a circle
 * request or takes that user out of a circle, and the test checks this through the tick icons and
 * the store. The helpers wait for the list to load, find rows by circle name and read each row's
 * icon resource.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.belnonex.BelnoNexActivityTest;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectCirclesActivityTest {

    static SelectCirclesActivity open(Intent intent) {
        SelectCirclesActivity screen = Robolectric.buildActivity(SelectCirclesActivity.class, intent).setup().get();
        // The adapter is only set once the circles have arrived, so tests must wait for it before
        // reading any row.
        Backend.await(() -> screen.recyclerView.getAdapter() != null);
        return screen;
    }

    static View circle(SelectCirclesActivity screen, String name) {
        // Finds the row whose tv_circles_name text matches, using the shared helper from
        // BelnoNexActivityTest.
        return BelnoNexActivityTest.rowOf(screen.recyclerView, R.id.tv_circles_name, name);
    }

    /** The icon on the circle: ic_tick_red chosen, ic_pending asked, ic_tick_green in, transparent none. */
    static int tick(SelectCirclesActivity screen, String name) {
        // Reads the resource id that Robolectric recorded for the icon drawable, so icons are
        // compared by id rather than by pixels.
        return shadowOf(((ImageView) circle(screen, name).findViewById(R.id.img_tick)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void choosingMainCirclesSavesThemAndAddingInterestsReloadsThem() {
        Store.User me = Backend.signedIn(Backend.account("sol@selectcircles.test", "Sol", "Selector"));
        Intent circleMode = new Intent().putExtra("type", "is_circle");
        SelectCirclesActivity interests = open(circleMode);
        assertEquals(View.VISIBLE, interests.btnAddInterest.getVisibility());
        interests.btnAddInterest.performClick();
        // The next started activity must be the interest picker, and it must carry the same mode.
        Intent next = shadowOf(interests).getNextStartedActivity();
        assertEquals(SelectInterestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("is_circle", next.getStringExtra("type"));
        RecyclerView.Adapter<?> before = interests.recyclerView.getAdapter();
        // Returning RESULT_OK must make the screen reload, which shows up as a new adapter
        // instance rather than a changed one.
        shadowOf(interests).receiveResult(next, Activity.RESULT_OK, new Intent());
        Backend.await(() -> interests.recyclerView.getAdapter() != before);
        shadowOf(interests).clickMenuItem(android.R.id.home);
        // Leaving through the toolbar home button still reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(interests).getResultCode());

        SelectCirclesActivity screen = open(circleMode);
        // A fresh screen for the same user lists six circles, with Family already chosen (red
        // tick) and Colleagues not chosen.
        assertEquals(6, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_tick_red, tick(screen, "Family"));
        assertEquals(android.R.color.transparent, tick(screen, "Colleagues"));
        circle(screen, "Family").performClick();
        circle(screen, "Friends").performClick();
        assertEquals(android.R.color.transparent, tick(screen, "Family"));
        // After these two taps the submit is refused with a snackbar and the screen stays open.
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        assertEquals(screen.getString(R.string.please_select_circles), LinkMatesActivityTest.snackbar(screen));
        assertFalse(screen.isFinishing());
        circle(screen, "Colleagues").performClick();
        shadowOf(screen).clickMenuItem(R.id.action_submit);
        // The screen only finishes after the server accepts the choice, so finishing has to be
        // awaited.
        Backend.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Y", screen.getSharedPreferences("TaltaRel", 0).getString("is_circle", ""));
        synchronized (Backend.start().store) {
            // Only Colleagues stays chosen, saved under id "3", and the user's isCircle flag is
            // set. The store is read under its own monitor, like every store access in these
            // tests.
            assertEquals(List.of("3"), me.circles);
            assertEquals("Y", me.isCircle);
        }
    }

    @Test
    public void fromAProfileATapAsksTheUserIntoMyCircleOrTakesHimOut() {
        Store.User me = Backend.signedIn(Backend.account("pia@selectcircles.test", "Pia", "Profile"));
        Store.User pat = Backend.account("pat@selectcircles.test", "Pat", "Person");
        Backend.mates(me, pat);
        // Profile mode needs the other user's id and first name, and the name appears in the
        // title.
        SelectCirclesActivity screen = open(new Intent().putExtra("type", "is_profile").putExtra("user_id", pat.id).putExtra("first_name", "Pat"));
        assertEquals(screen.getString(R.string.add) + " Pat " + screen.getString(R.string.in_),
                ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, screen.btnAddInterest.getVisibility());
        // Only two circles are listed here. Family shows green after Backend.mates linked the two
        // users, and Friends shows no icon.
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_tick_green, tick(screen, "Family"));
        assertEquals(android.R.color.transparent, tick(screen, "Friends"));

        Store store = Backend.start().store;
        // Tapping an empty circle sends a request. The icon turns to pending, the store holds a
        // circle-mate entry for circle "2" with status "1", and a CIRCLE_REQUEST notification to
        // the other user points at that entry.
        circle(screen, "Friends").performClick();
        Backend.await(() -> tick(screen, "Friends") == R.drawable.ic_pending);
        synchronized (store) {
            Store.CircleMate request = store.circleMate(me, "2", pat);
            assertEquals("1", request.status);
            assertTrue(store.notifications.stream().anyMatch(told -> told.to() == pat && told.type().equals(Store.CIRCLE_REQUEST)
                    && told.actionId().equals(request.id)));
        }
        // Tapping a circle the other user is already in takes him out of it, so afterwards the two
        // are no longer mates.
        circle(screen, "Family").performClick();
        Backend.await(() -> tick(screen, "Family") == android.R.color.transparent);
        synchronized (store) {
            assertFalse(store.areMates(me, pat));
        }
    }
}
