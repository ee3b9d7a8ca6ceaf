/*
 * Robolectric tests of two screens: CirclesImInMatesActivity lists the people who have the
 * signed-in user in their circles, and CirclesImInActivity shows one person's circles. Tests seed
 * the backend's Store directly and hold its lock while changing or reading it. They then build the
 * screens and wait for the backend's answers. open taps a person's row by name and returns the
 * intent it starts, person reads that intent's single_object JSON back into a
 * CircleImInModel.Result, and leave taps a row's remove icon and confirms the dialog.
 */
package com.taltarel.circleimin;

import static com.taltarel.belnonex.BelnoNexActivityTest.row;
import static com.taltarel.belnonex.BelnoNexActivityTest.rowOf;
import static com.taltarel.belnonex.BelnoNexActivityTest.scrollUntil;
import static com.taltarel.belnonex.BelnoNexActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.google.gson.Gson;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.models.CircleImInModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CirclesImInMatesActivityTest {

    /** Taps the person's row and returns what it opens. */
    static Intent open(CirclesImInMatesActivity people, String name) {
        rowOf(people.recyclerView, R.id.tv_name, name).performClick();
        Intent next = shadowOf(people).getNextStartedActivity();
        // Every person row must open CirclesImInActivity; the intent carries the person for person
        // to parse.
        assertEquals(CirclesImInActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static CircleImInModel.Result person(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("single_object"), CircleImInModel.Result.class);
    }

    static void leave(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.img_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aSearchThenScrollingBringsTheNextPageOfPeople() {
        Store.User me = Backend.signedIn(Backend.account("ina@circlesimin.test", "Ina", "Insider"));
        Store store = Backend.start().store;
        for (int i = 1; i <= 11; i++) {
            Store.User owner = Backend.account("own" + i + "@circlesimin.test", "Owen", "No" + i);
            synchronized (store) {
                // Status "2" is what makes an entry listed: in the last test, quin's entry left at
                // its default status adds no row.
                store.addCircleMate(owner, "1", me).status = "2";
            }
        }
        CirclesImInMatesActivity people = Robolectric.buildActivity(CirclesImInMatesActivity.class).setup().get();
        // The first page holds ten of the eleven; searching "owen" matches them all, and scrolling
        // must fetch the eleventh before its row can be opened.
        Backend.await(() -> people.getResults().size() == 10);
        search(people, "owen");
        scrollUntil(people.recyclerView, () -> people.getResults().size() == 11);
        open(people, "Owen No11");
    }

    @Test
    public void backFromACircleOpenedWithoutOneClosesIt() {
        // Built with no intent extras, so it has no person; the home button alone must finish it.
        CirclesImInActivity circles = Robolectric.buildActivity(CirclesImInActivity.class).setup().get();
        shadowOf(circles).clickMenuItem(android.R.id.home);
        assertTrue(circles.isFinishing());
    }

    @Test
    public void thePeopleWhoHaveMeInTheirCirclesShowThemAndICanLeaveACircleOrAnInnerCircle() {
        Store.User me = Backend.signedIn(Backend.account("ivan@circlesimin.test", "Ivan", "Insider"));
        Store.User olly = Backend.account("olly@circlesimin.test", "Olly", "Owner"), pam = Backend.account("pam@circlesimin.test", "Pam", "Putter");
        Store store = Backend.start().store;
        Store.InnerCircle climbers;
        synchronized (store) {
            store.addCircleMate(olly, "1", me).status = "2";
            store.addCircleMate(olly, "2", me).status = "2";
            climbers = store.addInnerCircle(olly, "1", "Climbers");
            climbers.mates.add(me);
            store.addInnerCircle(olly, "1", "Others");
            store.addCircleMate(pam, "1", me).status = "2";
            // olly has me in circles "1" and "2" and in one of two inner circles, pam in circle
            // "1", and quin's entry keeps its default status, so two people are listed and olly
            // only once.
            store.addCircleMate(Backend.account("quin@circlesimin.test", "Quin", "Asker"), "1", me);
        }
        CirclesImInMatesActivity people = Robolectric.buildActivity(CirclesImInMatesActivity.class).setup().get();
        Backend.await(() -> people.recyclerView.getAdapter() != null);
        assertEquals(2, people.recyclerView.getAdapter().getItemCount());
        SearchView search = (SearchView) ((Toolbar) people.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("PAM", false);
        // "PAM", case ignored, leaves only one person.
        assertEquals(1, people.recyclerView.getAdapter().getItemCount());
        assertEquals("Pam", person(open(people, "Pam Putter")).getFirst_name());
        search.setQuery("", false);

        Intent ollys = open(people, "Olly Owner");
        assertEquals(2, person(ollys).getCircle_mates().size());
        CirclesImInActivity circles = Robolectric.buildActivity(CirclesImInActivity.class, ollys).setup().get();
        // Each circle row holds its own RecyclerView of inner circles; only the one containing me
        // is listed, so Others is absent.
        RecyclerView family = row(circles.recyclerView, 0).findViewById(R.id.recycler_view);
        assertEquals("Climbers", ((TextView) row(family, 0).findViewById(R.id.tv_circles_name)).getText().toString());
        assertEquals(1, family.getAdapter().getItemCount());
        leave(family, 0);
        Backend.await(() -> family.getAdapter().getItemCount() == 0);
        // Position 1 is circle "2"; leaving it leaves one circle row.
        leave(circles.recyclerView, 1);
        Backend.await(() -> circles.recyclerView.getAdapter().getItemCount() == 1);
        synchronized (store) {
            assertFalse(climbers.mates.contains(me));
            assertNull(store.circleMate(olly, "2", me));
            assertTrue(store.areMates(olly, me));
        }

        shadowOf(circles).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(circles).getResultCode());
        // The circles screen's result is handed to the people screen by hand; it updates olly's
        // record, so reopening shows one circle with no inner circle.
        shadowOf(people).receiveResult(ollys, Activity.RESULT_OK, shadowOf(circles).getResultIntent());
        CircleImInModel.Result olly2 = person(open(people, "Olly Owner"));
        assertEquals(1, olly2.getCircle_mates().size());
        assertEquals(0, olly2.getCircle_mates().get(0).getInner_circle().size());
    }
}
