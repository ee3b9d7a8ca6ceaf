/*
 * Drives the screen that lists the mingles the signed-in user takes part in, against the
 * in-process backend store. Each test seeds accounts and mingles into the shared store while
 * holding its lock. It then builds the activity with Robolectric and waits for the list before
 * reading rows through titles. The long test goes on through a refresh, opening a row for comments
 * and taking back an edited copy, both branches of the create button, and a reload that finds
 * nothing.
 */
package com.taltarel.mingleimin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import app.imin.ImInRefreshListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.activities.SelectCirclesActivity;
import com.taltarel.mingle.CreateMingleActivity;
import com.taltarel.mingle.MingleDetailsActivity;
import com.taltarel.mingle.MingleDetailsActivityTest;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MingleImInActivityTest {

    /**
     * One store serves the whole class, and each test uses its own account emails so their data
     * stays apart.
     */
    static final Store store = Backend.start().store;

    /**
     * Adds a titled mingle for owner with a fixed start and end two hours apart, under the store
     * lock like every other change these tests make.
     */
    static Store.Mingle mingle(Store.User owner, String title) {
        synchronized (store) {
            Store.Mingle mingle = store.addMingle(owner);
            mingle.title = title;
            mingle.startDate = "2099-06-01 10:00:00";
            mingle.endDate = "2099-06-01 12:00:00";
            return mingle;
        }
    }

    /**
     * Reads the title of each bound row in adapter order, for as many rows as screen.results
     * holds, so the result compares directly with an expected list.
     */
    static List<String> titles(MingleImInActivity screen) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.results.size(); i++) {
            View row = MingleDetailsActivityTest.row(screen, R.id.recycler_view, i);
            titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The create button (the layout gives it no id). */
    static View create(MingleImInActivity screen) {
        // Scans the coordinator layout's children in order and returns the first
        // FloatingActionButton.
        for (int i = 0; ; i++) {
            if (screen.coordinatorLayout.getChildAt(i) instanceof FloatingActionButton) return screen.coordinatorLayout.getChildAt(i);
        }
    }

    @Test
    public void aFastScrollToTheEndLoadsTheNextPage() {
        Store.User owner = Backend.account("imin-pages-owner@example.com", "Ivo", "Host");
        Store.User me = Backend.signedIn(Backend.account("imin-pages@example.com", "Ines", "In"));
        // Twelve joined mingles make two pages: the first load yields 10, and scrolling to
        // position 9, the last loaded row, must fetch the other 2 so results reaches 12.
        for (int i = 1; i <= 12; i++) {
            Store.Mingle walk = mingle(owner, "Walk " + i);
            synchronized (store) {
                store.participate(walk, me, "1");
            }
        }
        MingleImInActivity screen = Robolectric.buildActivity(MingleImInActivity.class).setup().get();
        Backend.await(() -> screen.results.size() == 10);
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).scrollToPosition(9);
        Backend.await(() -> screen.results.size() == 12);
    }

    @Test
    public void listsTheMinglesImInAndOpensThem() {
        Store.User owner = Backend.account("imin-owner@example.com", "Ivo", "Host");
        Store.User me = Backend.signedIn(Backend.account("imin@example.com", "Ines", "In"));
        // Only mingles joined with status "1" are expected: "asked" is joined with "0" and "Not
        // for me" is never joined, so two rows should show.
        Store.Mingle first = mingle(owner, "Yoga"), asked = mingle(owner, "Chess"), second = mingle(owner, "Cinema");
        mingle(owner, "Not for me");
        synchronized (store) {
            store.participate(first, me, "1");
            store.participate(asked, me, "0");
            store.participate(second, me, "1");
        }
        MingleImInActivity screen = Robolectric.buildActivity(MingleImInActivity.class).setup().get();
        Backend.await(() -> screen.shimmerLayout.getVisibility() == View.GONE && !screen.results.isEmpty());
        // Newest first: Cinema was added after Yoga.
        assertEquals(List.of("Cinema", "Yoga"), titles(screen));

        Store.Mingle third = mingle(owner, "Dance");
        synchronized (store) {
            store.participate(third, me, "1");
        }
        // A refresh listener built on the screen reloads the list, so the newly joined Dance must
        // appear at the top of three rows.
        new ImInRefreshListener(screen).onRefresh();
        Backend.await(() -> screen.results.size() == 3);
        assertEquals(List.of("Dance", "Cinema", "Yoga"), titles(screen));

        // Row 1 is Cinema, and tapping its comments area must start the details screen for a
        // result with request code 7, type is_comments and the mingle as JSON in single_object.
        MingleDetailsActivityTest.row(screen, R.id.recycler_view, 1).findViewById(R.id.ll_comments).performClick();
        ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MingleDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(7, details.requestCode);
        assertEquals("is_comments", details.intent.getStringExtra("type"));
        // The returned JSON differs only in its title, and the screen must update that row in
        // place, still between Dance and Yoga.
        String changed = details.intent.getStringExtra("single_object").replace("\"title\":\"Cinema\"", "\"title\":\"Cinema at nine\"");
        shadowOf(screen).receiveResult(details.intent, Activity.RESULT_OK, new Intent().putExtra("single_object", changed));
        assertEquals(List.of("Dance", "Cinema at nine", "Yoga"), titles(screen));

        create(screen).performClick();
        ShadowActivity.IntentForResult create = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CreateMingleActivity.class.getName(), create.intent.getComponent().getClassName());
        // Cleared so the next lookup can't return the CreateMingleActivity start from the first
        // tap.
        shadowOf(screen).clearNextStartedActivities();
        // With the is_circle preference set to N, the same button shows a dialog instead, and its
        // positive button leads to SelectCirclesActivity with type is_circle.
        RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).edit().putString("is_circle", "N").commit();
        create(screen).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent circles = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectCirclesActivity.class.getName(), circles.getComponent().getClassName());
        assertEquals("is_circle", circles.getStringExtra("type"));

        // Emptying the participations of all three joined mingles leaves nothing to list. The
        // no-data retry must then end with the shimmer hidden, the no-data text shown and results
        // empty.
        synchronized (store) {
            for (Store.Mingle mingle : List.of(first, second, third)) mingle.participations.clear();
        }
        screen.onClickNoDataFound(null);
        Backend.await(() -> screen.shimmerLayout.getVisibility() == View.GONE && screen.tvNoData.getVisibility() == View.VISIBLE);
        assertTrue(screen.results.isEmpty());
    }
}
