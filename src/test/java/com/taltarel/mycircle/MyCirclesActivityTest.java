/*
 * Drives the my-circles screen, whose list has one row per circle, each holding a nested list of
 * inner-circle tiles that ends in an add tile. The test seeds mates and an inner circle into the
 * shared store under its lock and opens the screen. It checks the counts and the first-run guide,
 * then every tap that starts a child screen. It also covers reloads after child results with and
 * without a network, search filtering, and the result handed back on leaving.
 */
package com.taltarel.mycircle;

import static com.taltarel.belnonex.BelnoNexActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.activities.AddMatesActivity;
import com.taltarel.activities.LinkMatesActivity;
import com.taltarel.activities.SelectCirclesActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCirclesActivityTest {

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The inner circle tiles of a circle row: their names, "+" for the add tile. */
    static List<String> tiles(View circleRow) {
        // A tile whose tv_sort_name reads "+" is recorded as the add tile, and every other tile
        // contributes its tv_circles_name.
        RecyclerView inner = circleRow.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < inner.getAdapter().getItemCount(); i++) {
            View tile = row(inner, i);
            names.add(text(tile, R.id.tv_sort_name).equals("+") ? "+" : text(tile, R.id.tv_circles_name));
        }
        return names;
    }

    static boolean guideShown(Activity screen) {
        // A direct child of the window's decor view of type GuideView is taken to mean the guide
        // is on screen.
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof app.mingle.widget.showcase.GuideView) return true;
        }
        return false;
    }

    @Test
    public void myCirclesShowTheirInnerCirclesAndOneAddTileAndOpenTheScreensThatChangeThem() {
        Store.User me = Backend.signedIn(Backend.account("cora@circles.test", "Cora", "Circles"));
        Store.User ann = Backend.account("ann@cora.test", "Ann", "Inner");
        // Ann becomes a mate and joins the Besties inner circle of circle "1", while the asked
        // account is only added to circle "1".
        Backend.mates(me, ann);
        Store store = Backend.start().store;
        String besties;
        synchronized (store) {
            store.addCircleMate(me, "1", Backend.account("asked@cora.test", "Asked", "Only"));
            Store.InnerCircle inner = store.addInnerCircle(me, "1", "Besties");
            inner.mates.add(ann);
            besties = inner.id;
        }
        MyCirclesActivity screen = Robolectric.buildActivity(MyCirclesActivity.class).setup().get();
        // The test takes the adapter being set as the sign that the first load has finished.
        Backend.await(() -> screen.recyclerView.getAdapter() != null);
        assertEquals(View.VISIBLE, screen.btnCreateCircle.getVisibility());
        assertEquals(View.GONE, screen.btnGoToTaltaRel.getVisibility());
        assertTrue(guideShown(screen));
        // Two circle rows are expected. The first, circle "1", shows a mate count of 1 and the
        // tiles Besties and "+", and the second has only the add tile.
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
        View family = row(screen.recyclerView, 0);
        assertEquals("1", text(family, R.id.tv_mates_count));
        assertEquals(List.of("Besties", "+"), tiles(family));
        assertEquals(List.of("+"), tiles(row(screen.recyclerView, 1)));

        // Tapping the circle image must show a snackbar with the circle's name, Family here,
        // followed by the circles string.
        family.findViewById(R.id.img_circles).performClick();
        Backend.await(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Family " + screen.getString(R.string.circles), text(screen.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        RecyclerView inner = family.findViewById(R.id.recycler_view);
        // Index 1 is the add tile and opens LinkMatesActivity for circle "1" with inner_circle_id
        // "0". The Besties tile at index 0 instead passes its own id and name.
        row(inner, 1).findViewById(R.id.ll_main).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals(LinkMatesActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("1", create.getStringExtra("circle_id"));
        assertEquals("0", create.getStringExtra("inner_circle_id"));
        row(inner, 0).findViewById(R.id.ll_main).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(besties, edit.getStringExtra("inner_circle_id"));
        assertEquals("Besties", edit.getStringExtra("name"));
        family.findViewById(R.id.img_add_mates).performClick();
        Intent addMates = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddMatesActivity.class.getName(), addMates.getComponent().getClassName());
        assertEquals("1", addMates.getStringExtra("circle_id"));
        screen.btnCreateCircle.performClick();
        Intent select = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectCirclesActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("is_circle", select.getStringExtra("type"));

        // A change in a child screen reloads the list (here once offline, once online) and is handed back.
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Keeping the current adapter lets the wait below end only when a new adapter replaces it,
        // which is how the reload shows.
        RecyclerView.Adapter<?> before = screen.recyclerView.getAdapter();
        // This reload runs with no active network, and the first row must still show Besties and
        // the add tile.
        shadowOf(screen).receiveResult(addMates, Activity.RESULT_OK, new Intent());
        Backend.await(() -> screen.recyclerView.getAdapter() != before);
        assertEquals(List.of("Besties", "+"), tiles(row(screen.recyclerView, 0)));
        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, a Team inner circle is added to circle "2" before the edit result arrives,
        // so the second reload must list it in the second row.
        synchronized (store) {
            store.addInnerCircle(me, "2", "Team");
        }
        RecyclerView.Adapter<?> offline = screen.recyclerView.getAdapter();
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent());
        Backend.await(() -> screen.recyclerView.getAdapter() != offline);
        assertEquals(List.of("Team", "+"), tiles(row(screen.recyclerView, 1)));

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The query leaves one circle row, circle "2", which moves to position 0 with its Team
        // tile.
        search.setQuery("FRI", false);
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(List.of("Team", "+"), tiles(row(screen.recyclerView, 0)));

        // After the child results above, going back must return RESULT_OK. A second launch must no
        // longer show the guide.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        MyCirclesActivity again = Robolectric.buildActivity(MyCirclesActivity.class).setup().get();
        assertFalse(guideShown(again));
    }
}
