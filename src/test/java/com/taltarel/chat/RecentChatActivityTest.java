/*
 * Robolectric tests of RecentChatActivity, the screen that lists a user's chats, run against the
 * local Backend and Firebase. Each test seeds accounts and messages, mostly through me. Then open
 * signs Firebase out, writes the register type and its token to the "TaltaRel" preferences, and
 * builds the activity. Rows arrive asynchronously, so every check first waits with Backend.await.
 * The helpers read a row's text by view id, list the shown names in row order, and look for the
 * coach mark among the decor view's direct children.
 */
package com.taltarel.chat;

import static com.taltarel.chat.ChatActivityTest.count;
import static com.taltarel.chat.ChatActivityTest.credentials;
import static com.taltarel.chat.ChatActivityTest.message;
import static com.taltarel.chat.ChatActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import apiserver.Store;
import app.mingle.widget.showcase.GuideView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.taltarel.Backend;
import com.taltarel.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecentChatActivityTest {

    private static String text(View row, int id) {
        // The found view is cast to TextView, so the id must name a TextView inside that row; a
        // missing id fails with a NullPointerException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecentChatActivity screen) {
        List<String> names = new ArrayList<>();
        // Walks positions 0 to count-1 through ChatActivityTest's row helper, so the result
        // follows the shown order and, while a search is typed, holds only the filtered rows.
        for (int i = 0; i < count(screen.recyclerView); i++) names.add(text(row(screen.recyclerView, i), R.id.tv_name));
        return names;
    }

    private static boolean guideShown(RecentChatActivity screen) {
        // The coach mark is looked for only among the decor view's direct children that are
        // GuideViews; findViewsWithText matches the chat_content string as a case-insensitive
        // substring, and any hit counts as shown.
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        ArrayList<View> hint = new ArrayList<>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) decor.getChildAt(i).findViewsWithText(hint, screen.getString(R.string.chat_content), View.FIND_VIEWS_WITH_TEXT);
        }
        return !hint.isEmpty();
    }

    private static RecentChatActivity open(String registerType, String tokenKey, String token) {
        // Signing out first makes every screen start without a Firebase user, so each open goes
        // through the screen's own sign-in.
        FirebaseAuth.getInstance().signOut();
        // commit writes synchronously, so the register type and the token are stored before the
        // activity is built; tokenKey varies with the type (email, google_token, facebook_token).
        RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).edit()
                .putString("register_type", registerType).putString(tokenKey, token).commit();
        return Robolectric.buildActivity(RecentChatActivity.class).setup().get();
    }

    /** Me with three conversations: Bea's unread text (newest), my photo to Cy, Dee's location (oldest). */
    private static Store.User me(String name) {
        Store.User me = Backend.signedIn(Backend.account(name + "@example.com", "Ann", "Lee"));
        Store.User bea = Backend.account(name + "-bea@example.com", "Bea", "Stone");
        Store.User cy = Backend.account(name + "-cy@example.com", "Cy", "Moss");
        Store.User dee = Backend.account(name + "-dee@example.com", "Dee", "Hart");
        for (Store.User mate : List.of(bea, cy, dee)) credentials(mate, "");
        // Each message call gets a fresh push key as its conversation id, so three chats exist;
        // timestamps rise from the location to the photo to the two texts, and message takes them
        // in seconds.
        message(FirebaseDatabase.getInstance().getReference().push().getKey(), dee, me, "location", "48.85:2.35", 1_700_000_000L);
        message(FirebaseDatabase.getInstance().getReference().push().getKey(), me, cy, "photo", "file:///pic.png", 1_700_000_100L);
        String beaChat = FirebaseDatabase.getInstance().getReference().push().getKey();
        message(beaChat, me, bea, "text", "Old news", 1_700_000_150L);
        // This reply shares beaChat with "Old news" and has the highest timestamp of all, so that
        // chat is newest and its row shows this incoming text.
        message(beaChat, bea, me, "text", "Lunch at one?", 1_700_090_000L);
        return me;
    }

    @Test
    public void theConversationsShowNewestFirstWithTheirLatestMessage() {
        Store.User me = me("recent");
        RecentChatActivity screen = open("normal", "email", me.email);
        // Expected order by each chat's latest time: 1_700_090_000, then 1_700_000_100, then
        // 1_700_000_000.
        Backend.await(() -> count(screen.recyclerView) == 3);
        assertEquals(List.of("Bea Stone", "Cy Moss", "Dee Hart"), names(screen));

        View bea = row(screen.recyclerView, 0), cy = row(screen.recyclerView, 1), dee = row(screen.recyclerView, 2);
        assertEquals("Lunch at one?", text(bea, R.id.tv_message));
        // The row shows the stored seconds as the instant 1_700_090_000_000 ms, formatted dd/MM/yy
        // for the date and hh:mm a (12-hour clock with its marker) for the time, in the JVM's
        // default zone.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date(1_700_090_000_000L)), text(bea, R.id.tv_date));
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(1_700_090_000_000L)), text(bea, R.id.tv_time));
        // The incoming last messages (this text and the location) take the un_read colour, while
        // the outgoing photo takes dark_gray.
        assertEquals(screen.getColor(R.color.un_read), ((TextView) bea.findViewById(R.id.tv_message)).getCurrentTextColor());
        // Photo and location messages show a fixed label instead of their content, the file URI or
        // the coordinates.
        assertEquals("\uD83D\uDCF7 Photo", text(cy, R.id.tv_message));
        assertEquals(screen.getColor(R.color.dark_gray), ((TextView) cy.findViewById(R.id.tv_message)).getCurrentTextColor());
        assertEquals("\uD83D\uDCCD Location", text(dee, R.id.tv_message));
        assertEquals(screen.getColor(R.color.un_read), ((TextView) dee.findViewById(R.id.tv_message)).getCurrentTextColor());

        // The search field is the toolbar search item's action view; setQuery with submit false
        // filters as typed, and "MOS" matching one surname written in another case shows that case
        // is ignored.
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("MOS", false);
        assertEquals(List.of("Cy Moss"), names(screen));
        search.setQuery("", false);
        assertEquals(3, count(screen.recyclerView));

        // The first row, the newest chat, opens ChatActivity with that mate serialized as JSON
        // under single_object; only first_name is checked, by substring.
        row(screen.recyclerView, 0).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("single_object").contains("\"first_name\":\"Bea\""));
    }

    @Test
    public void theChatSignsInToFirebaseByTheRegisterTypeAndShowsTheCoachMarkOnce() {
        Store.User me = me("signin");
        // E-mail: no Firebase account yet, so one is made with the stored e-mail and password; then it signs in.
        RecentChatActivity first = open("normal", "email", me.email);
        Backend.await(() -> count(first.recyclerView) == 3);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The guide shows on the first screen but not on a second one for the same user; open
        // rewrites only the register type and the token, so whatever marks the guide as seen
        // outlives the first activity.
        assertTrue(guideShown(first));
        RecentChatActivity again = open("normal", "email", me.email);
        Backend.await(() -> count(again.recyclerView) == 3);
        assertFalse(guideShown(again));

        // Google and Facebook types sign in with their stored tokens and load the same three
        // chats.
        RecentChatActivity google = open("google", "google_token", "google-token-signin");
        Backend.await(() -> count(google.recyclerView) == 3);
        RecentChatActivity facebook = open("facebook", "facebook_token", "facebook-token-signin");
        Backend.await(() -> count(facebook.recyclerView) == 3);
        RecentChatActivity noToken = open("facebook", "facebook_token", "");
        // An empty Facebook token leaves no Firebase user, checked right after setup without
        // waiting.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // An unknown register type signs nobody in and the list stays empty.
        RecentChatActivity unknown = open("apple", "token", "");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, count(unknown.recyclerView));
    }

    @Test
    public void aChangedMateOrAClearedSearchKeepsTheListWhole() {
        Store.User me = me("live");
        RecentChatActivity screen = open("normal", "email", me.email);
        Backend.await(() -> count(screen.recyclerView) == 3);
        // Each mate's record changes (a new picture): each chat is still listed once.
        for (Object id : ((Map<?, ?>) ChatActivityTest.value("users/" + me.id + "/conversations")).keySet()) {
            FirebaseDatabase.getInstance().getReference().child("users/" + id + "/credentials/profile_picture").setValue("file:///new.png");
        }
        // Idling the main looper delivers the listener callbacks for every write before results
        // are counted; each changed mate must replace its chat, not add another.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, screen.getResults().size());

        // A new chat while a search is typed shows if it matches, newest first; cleared, all show.
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // With "E", case ignored, two of the three names match; the middle one has no e.
        search.setQuery("E", false);
        assertEquals(List.of("Bea Stone", "Dee Hart"), names(screen));
        Store.User eve = Backend.account("live-eve@example.com", "Eve", "Park");
        credentials(eve, "");
        message(FirebaseDatabase.getInstance().getReference().push().getKey(), eve, me, "text", "Hello", 1_700_100_000L);
        // The awaited three are the two matches plus the new chat, whose name also has an e; it
        // must arrive while the filter is on, and being newest it heads the list.
        Backend.await(() -> count(screen.recyclerView) == 3);
        assertEquals("Eve Park", names(screen).get(0));
        search.setQuery("", false);
        // Cleared, the list holds the original three plus the new chat.
        assertEquals(4, count(screen.recyclerView));
    }

    @Test
    public void withNoChatsTheRetryTextShowsAndStaysOfflineAndARetryListensOnce() {
        // The account has no chats; the activity is built here directly so the controller can
        // later take it to destroy.
        Store.User me = Backend.signedIn(Backend.account("nochats@example.com", "Ann", "Lee"));
        FirebaseAuth.getInstance().signOut();
        ActivityController<RecentChatActivity> controller = Robolectric.buildActivity(RecentChatActivity.class).setup();
        RecentChatActivity screen = controller.get();
        // With nothing to list, the retry text appears, and by then the dialog shown last is no
        // longer showing.
        Backend.await(() -> screen.tvNoData.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Clearing the active network info makes the device look offline; a retry tap then leaves
        // the retry text up, and the saved info is restored before the second tap.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.tvNoData.performClick();
        assertEquals(View.VISIBLE, screen.tvNoData.getVisibility());
        shadowOf(network).setActiveNetworkInfo(online);
        // Of the two taps, only this online one may start listening: the single-name list below
        // shows the arriving chat appears once.
        screen.tvNoData.performClick();

        Store.User bea = Backend.account("nochats-bea@example.com", "Bea", "Stone");
        credentials(bea, "");
        message(FirebaseDatabase.getInstance().getReference().push().getKey(), bea, me, "text", "Hi", 1_700_000_000L);
        Backend.await(() -> count(screen.recyclerView) > 0);
        assertEquals(List.of("Bea Stone"), names(screen));

        // Left, the screen takes no later chat.
        controller.pause().stop().destroy();
        Store.User cy = Backend.account("nochats-cy@example.com", "Cy", "Moss");
        credentials(cy, "");
        message(FirebaseDatabase.getInstance().getReference().push().getKey(), cy, me, "text", "Hey", 1_700_000_100L);
        // Idling would deliver any callback still attached; results staying at one shows the
        // destroyed screen stopped listening.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getResults().size());
    }
}
