/*
 * Robolectric tests for the screen that picks a mate to chat with. Each test creates mates through
 * Backend, waits on the adapter count, scrolls to fetch the second page and types into the toolbar
 * search view. The tests check that paging stops at twelve and that a tap starts the chat with the
 * mate's JSON and finishes the picker. They also check that a filter typed while a page is still
 * on its way includes that page's matches once it arrives.
 */
package com.taltarel.chat;

import static com.taltarel.chat.ChatActivityTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddMatesToChatActivityTest {

    @Test
    public void myMatesArePagedAndATapOpensTheChatAndClosesTheList() {
        Store.User me = Backend.signedIn(Backend.account("newchat@example.com", "Ann", "Lee"));
        for (int i = 1; i <= 12; i++) Backend.mates(me, Backend.account("newchat-" + i + "@example.com", "Mate", "No" + i));
        // This account is not linked as a mate, so the counts of 10 and then 12 show it never
        // appears.
        Backend.account("newchat-stranger@example.com", "Cy", "Moss");

        AddMatesToChatActivity screen = Robolectric.buildActivity(AddMatesToChatActivity.class).setup().get();
        Backend.await(() -> count(screen.recyclerView) == 10);
        // Scrolling towards the end asks for the next page.
        for (int step = 0; step < 100 && screen.getMates().size() < 12; step++) {
            screen.recyclerView.scrollBy(0, 20);
            Backend.await(() -> true);
        }
        Backend.await(() -> count(screen.recyclerView) == 12);
        // Index 11 holding No12 shows the second page is appended after the first, in creation
        // order.
        assertEquals("No12", screen.getMates().get(11).getLast_name());

        screen.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // scrollToPosition takes effect only when the main looper runs, so idling it first makes
        // sure a holder exists at position 0.
        screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("single_object").contains("\"last_name\":\"No1\""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSearchTakesAMateWithoutALastNameAndOnceClearedShowsLaterPages() {
        Store.User me = Backend.signedIn(Backend.account("newchat-search@example.com", "Ann", "Lee"));
        // Mate 1 gets a null last name, which the filter must tolerate. Of the first ten mates
        // only No10 contains no1, hence the count of 1 below.
        for (int i = 1; i <= 12; i++) Backend.mates(me, Backend.account("newchat-search-" + i + "@example.com", "Mate", i == 1 ? null : "No" + i));
        AddMatesToChatActivity screen = Robolectric.buildActivity(AddMatesToChatActivity.class).setup().get();
        Backend.await(() -> count(screen.recyclerView) == 10);
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("no1", false);
        assertEquals(1, count(screen.recyclerView));
        search.setQuery("", false);
        // The next page is asked for, then a query is typed before it comes: its matches show too.
        for (int step = 0; step < 100 && screen.getHasMoreData(); step++) {
            Backend.await(() -> true);
            screen.recyclerView.scrollBy(0, 20);
        }
        search.setQuery("no1", false);
        // Once the last page is in, No10, No11 and No12 match, giving 3. Clearing the query then
        // shows all 12.
        Backend.await(() -> count(screen.recyclerView) == 3);
        search.setQuery("", false);
        assertEquals(12, count(screen.recyclerView));
    }
}
