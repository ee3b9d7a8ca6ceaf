/*
 * Tests AddMatesActivity for circle "1": the mate list loads in pages of ten and grows on scroll,
 * and each row's add button toggles a circle request. The rowOf and icon helpers are shared with
 * LinkMatesActivityTest. Rows are looked up again after every change, because RecyclerView rebinds
 * and reuses row views.
 */
package com.taltarel.activities;

import static com.taltarel.belnonex.BelnoNexActivityTest.scrollUntil;
import static com.taltarel.belnonex.BelnoNexActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.belnonex.BelnoNexActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddMatesActivityTest {

    /** The row of the user with that name, scrolled into view. */
    static View rowOf(RecyclerView list, String name) {
        return BelnoNexActivityTest.rowOf(list, R.id.tv_name, name);
    }

    /** The drawable the row's add button shows. */
    static int icon(View row) {
        // Reads the resource id the ImageView's drawable was created from, so tests compare it
        // with R.drawable constants instead of pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_add)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSearchWhileMatesLoadKeepsTheNextPageComing() {
        Backend.signedIn(Backend.account("sue@addmates.test", "Sue", "Searcher"));
        // Eleven matching accounts are one more than a page of ten, so a second page has to load.
        for (int i = 1; i <= 11; i++) Backend.account("seek" + i + "@addmates.test", "Sam", "Seeker" + i);
        AddMatesActivity screen = Robolectric.buildActivity(AddMatesActivity.class, new Intent().putExtra("circle_id", "1")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Backend.await(() -> list.getAdapter() != null);
        // The search starts while the first load may still be running; the scroll below checks
        // that the list still grows past ten.
        search(screen, "seeker");
        scrollUntil(list, () -> screen.mates.size() > 10);
        rowOf(list, "Sam Seeker1");
    }

    @Test
    public void tappingAMateSendsACircleRequestAndTappingAgainTakesHimOut() {
        Store.User me = Backend.signedIn(Backend.account("abe@addmates.test", "Abe", "Adder"));
        Store store = Backend.start().store;
        Store.User inCircle = Backend.account("ida@addmates.test", "Ida", "Incircle");
        Backend.mates(me, inCircle);
        // Enough accounts are added that the list needs more than one page.
        for (int i = 1; i <= 10; i++) Backend.account("other" + i + "@addmates.test", "Other", "No" + i);
        Store.User amy = Backend.account("amy@addmates.test", "Amy", "Asked");
        RecyclerView list = Robolectric.buildActivity(AddMatesActivity.class, new Intent().putExtra("circle_id", "1")).setup().get()
                .findViewById(R.id.recycler_view);
        Backend.await(() -> list.getAdapter() != null);
        // The activity is taken from the list's context, because the build chain kept only the
        // RecyclerView.
        AddMatesActivity screen = (AddMatesActivity) list.getContext();
        assertEquals(10, list.getAdapter().getItemCount());
        scrollUntil(list, () -> list.getAdapter().getItemCount() > 10);

        View amyRow = rowOf(list, "Amy Asked");
        assertEquals(View.INVISIBLE, amyRow.findViewById(R.id.tv_pending).getVisibility());
        amyRow.findViewById(R.id.iv_add).performClick();
        // The row is fetched again inside the wait, because the server's reply rebinds it.
        Backend.await(() -> rowOf(list, "Amy Asked").findViewById(R.id.tv_pending).getVisibility() == View.VISIBLE);
        // Once the request is pending, the add button is disabled.
        assertFalse(rowOf(list, "Amy Asked").findViewById(R.id.iv_add).isEnabled());
        synchronized (store) {
            Store.CircleMate request = store.circleMate(me, "1", amy);
            // A new request is stored with status "1"; the last notification is the one this
            // request added to the store's list.
            assertEquals("1", request.status);
            Store.Notification told = store.notifications.get(store.notifications.size() - 1);
            assertEquals(amy, told.to());
            assertEquals(Store.CIRCLE_REQUEST, told.type());
            assertEquals(request.id, told.actionId());
            assertEquals("1", told.isRequest());
        }

        // Ida is already a mate through Backend.mates, so her row shows the tick. Tapping it
        // deletes the circle-mate record, and the icon then turns back to ic_add_user.
        assertEquals(R.drawable.ic_tick_white, icon(rowOf(list, "Ida Incircle")));
        rowOf(list, "Ida Incircle").findViewById(R.id.iv_add).performClick();
        Backend.await(() -> {
            synchronized (store) {
                return store.circleMate(me, "1", inCircle) == null;
            }
        });
        Backend.await(() -> icon(rowOf(list, "Ida Incircle")) == R.drawable.ic_add_user);

        // Leaving through home finishes the screen with RESULT_OK.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
