/*
 * Robolectric tests for the mates list screen. Each test creates accounts and mate links through
 * Backend, builds the activity, and waits on its list. It then scrolls to pull the next page and
 * clicks row views to check which activities the screen starts. The static helpers scroll until a
 * condition holds, bring a row into view, find a row by its text and type into the toolbar search.
 * Both tests rely on a first load of ten mates, with a scroll bringing the last two of twelve.
 */
package com.taltarel.belnonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.google.gson.Gson;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.chat.ChatActivity;
import com.taltarel.models.MatesModel;
import com.taltarel.profile.ProfileActivity;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BelnoNexActivityTest {

    /** Scrolls the list down a little at a time until the condition holds (the next page came). */
    public static void scrollUntil(RecyclerView list, BooleanSupplier condition) {
        // The loop stops after 200 steps of 8 pixels, so it always ends even if the page never
        // arrives. The closing await then waits on the condition itself.
        for (int step = 0; step < 200 && !condition.getAsBoolean(); step++) {
            list.scrollBy(0, 8);
            Backend.await(() -> true);
        }
        Backend.await(condition);
    }

    /** The row at that position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only asks for the position, and the holder appears after layout. The
        // await makes sure the next line never reads a null holder.
        Backend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose text view textId shows that text, scrolled into view. */
    public static View rowOf(RecyclerView list, int textId, String text) {
        // Positions are walked in order, each one scrolled into view, so the first row showing the
        // text is returned. If no row matches, an AssertionError names the text.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = row(list, position);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("No row " + text);
    }

    /** Types the query into the screen's search box. */
    public static void search(Activity screen, String query) {
        ((SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    @Test
    public void aSearchThenScrollingBringsTheNextPageOfMates() {
        Store.User me = Backend.signedIn(Backend.account("sid@mates.test", "Sid", "Searcher"));
        // Twelve mates against a first page of ten leave two for the next page.
        for (int i = 1; i <= 12; i++) Backend.mates(me, Backend.account("pal" + i + "@sid.test", "Pal", "No" + i));
        BelnoNexActivity screen = Robolectric.buildActivity(BelnoNexActivity.class).setup().get();
        // The query is typed only after the first page has come. The scroll must then still fetch
        // the last two mates with the filter in place, and the twelfth mate must get a row.
        Backend.await(() -> screen.getMatesList().size() == 10);
        search(screen, "pal");
        scrollUntil(screen.recyclerView, () -> screen.getMatesList().size() == 12);
        rowOf(screen.recyclerView, R.id.tv_name, "Pal No12");
    }

    @Test
    public void myMatesComePageByPageAndOpenTheirProfileOrAChat() {
        Store.User me = Backend.signedIn(Backend.account("mia@mates.test", "Mia", "Mates"));
        BelnoNexActivity screen = Robolectric.buildActivity(BelnoNexActivity.class).setup().get();
        // With no mates yet the empty view shows. The mates are added afterwards, so clicking that
        // view is what loads them.
        Backend.await(() -> screen.noDataView.getVisibility() == View.VISIBLE);
        for (int i = 1; i <= 12; i++) {
            Store.User mate = Backend.account("mate" + i + "@mia.test", "Mate", "No" + i);
            mate.pushToken = "push-" + i;
            // Even-numbered mates are linked with me first and odd ones the other way round, so
            // the list must hold mates from both directions of the link.
            if (i % 2 == 0) Backend.mates(me, mate);
            else Backend.mates(mate, me);
        }
        screen.noDataView.performClick();
        Backend.await(() -> screen.getMatesList().size() == 10);
        scrollUntil(screen.recyclerView, () -> screen.getMatesList().size() == 12);
        assertEquals(12, screen.recyclerView.getAdapter().getItemCount());

        View first = row(screen.recyclerView, 0);
        // Row 0 is mate 1, an odd number, so it was linked from the mate's side.
        assertEquals("Mate No1", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.findViewById(R.id.img_profile).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        first.findViewById(R.id.img_info).performClick();
        // The info icon must start a screen with the same user_id that the profile picture sent.
        assertEquals(profile.getStringExtra("user_id"), shadowOf(screen).getNextStartedActivity().getStringExtra("user_id"));
        first.findViewById(R.id.img_chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat extra is the row's model as JSON. Decoding it shows that the push token set
        // above and the mate's id both reach the chat.
        MatesModel.Result mate = new Gson().fromJson(chat.getStringExtra("single_object"), MatesModel.Result.class);
        assertEquals("push-1", mate.getNotificationToken());
        assertEquals(profile.getStringExtra("user_id"), mate.getId());
    }
}
