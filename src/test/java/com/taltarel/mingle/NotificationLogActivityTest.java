/*
 * Robolectric tests that drive NotificationLogActivity against the backend's shared Store. Each
 * test creates its own accounts and writes notifications into the store while holding its lock. It
 * then signs a user in, opens the screen and waits for the first page before reading rows. Later
 * pages are pulled in by scrolling a measured RecyclerView. Row taps and the accept or reject
 * buttons are checked through the intents they start and the changes they make in the store.
 */
package com.taltarel.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.belnonex.BelnoNexActivityTest;
import com.taltarel.mycircle.MyCirclesActivity;
import com.taltarel.request.ManageRequestActivity;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NotificationLogActivityTest {

    /**
     * One store serves every test, so each test uses its own emails to keep its data apart. Every
     * read or write of the store is done inside synchronized(store), because the screen's requests
     * reach the same object while the test thread runs.
     */
    static final Store store = Backend.start().store;

    /**
     * The wait ends only when the progress bar is gone and at least one notification has loaded,
     * so this helper suits only a user who already has notifications; for anyone else the
     * condition never becomes true.
     */
    static NotificationLogActivity open(Store.User user) {
        Backend.signedIn(user);
        NotificationLogActivity screen = Robolectric.buildActivity(NotificationLogActivity.class).setup().get();
        Backend.await(() -> screen.progressBar.getVisibility() == View.GONE && !screen.notifications.isEmpty());
        return screen;
    }

    /**
     * Delegates to MingleDetailsActivityTest.row with the log's list id, so i is an adapter
     * position in recycler_view.
     */
    static View row(NotificationLogActivity screen, int i) {
        return MingleDetailsActivityTest.row(screen, R.id.recycler_view, i);
    }

    /**
     * Reads tv_message of every notification loaded so far, in list order; rows of pages not yet
     * fetched are not included.
     */
    static List<String> messages(NotificationLogActivity screen) {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < screen.notifications.size(); i++) messages.add(TaltaRelActivityTest.text(row(screen, i), R.id.tv_message));
        return messages;
    }

    /**
     * The stored message is the type followed by " from " and the sender's first name, so
     * assertions can compare visible text, e.g. Store.COMMENT from Mo reads "Comment On Mingle
     * from Mo".
     */
    static void tell(Store.User to, Store.User from, String type, String actionId, boolean request, Store.Mingle mingle, String comment) {
        synchronized (store) {
            store.notify(to, from, type, type + " from " + from.profile.get("first_name"), actionId, request, mingle, comment);
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void onAPhoneAllNotificationsComeByScrollingToTheEnd() {
        Store.User me = Backend.account("paged-log@example.com", "Pia", "Paged");
        Store.User mate = Backend.account("paged-log-mate@example.com", "Max", "Mate");
        // Twelve notifications with action ids 1 to 12 need more than the first page of 10 that
        // the next test shows.
        for (int i = 1; i <= 12; i++) tell(me, mate, Store.CIRCLE_RESPONSE, String.valueOf(i), false, null, "");
        NotificationLogActivity screen = open(me);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Keeps scrolling until all 12 are loaded and the list cannot move further down (direction
        // 1), so the last page has really been bound.
        BelnoNexActivityTest.scrollUntil(list, () -> screen.notifications.size() == 12 && !list.canScrollVertically(1));
        // Twelve distinct action ids prove no notification was loaded twice or skipped across
        // pages.
        assertEquals(12, screen.notifications.stream().map(row -> row.getAction_id()).distinct().count());
        assertEquals(12, screen.notifications.size());
    }

    @Test
    public void listsNotificationsNewestFirstAndOpensTheirTargets() {
        Store.User me = Backend.account("log@example.com", "Liv", "Log");
        Store.User mate = Backend.account("log-mate@example.com", "Mo", "Mate");
        Store.Mingle mingle = TaltaRelActivityTest.mingle(me, "Barbecue", "1");
        synchronized (store) {
            mingle.bannerType = "image";
            mingle.banner = store.circles.get(0).image();
            // Added straight to the store with a time two hours back, written as "date time" with
            // no fraction of a second, so it is the oldest row and shows "2 hours ago".
            store.notifications.add(new Store.Notification("old-1", me, mate, Store.INNER_CIRCLE, "Linked two hours ago", "7", "0", null, "",
                    LocalDateTime.now().minusHours(2).withNano(0).toString().replace('T', ' ')));
        }
        // With the 7 comments below, 12 are told plus the old one, 13 in all; newest first,
        // positions 0 to 5 hold "More 6" down to "More 1", 6 "Sounds great", 7 the announcement, 8
        // the location change, 9 the participation, 10 the circle response, 11 the circle request
        // and 12 the old row.
        tell(me, mate, Store.CIRCLE_REQUEST, "1", true, null, "");
        tell(me, mate, Store.CIRCLE_RESPONSE, "2", false, null, "");
        tell(me, mate, Store.PARTICIPATION, "3", true, mingle, "");
        tell(me, mate, Store.LOCATION_CHANGE, mingle.id, false, mingle, "");
        tell(me, mate, Store.ANNOUNCEMENT, mingle.id, false, mingle, "Bring drinks");
        tell(me, mate, Store.COMMENT, mingle.id, false, mingle, "Sounds great");
        for (int i = 1; i <= 6; i++) tell(me, mate, Store.COMMENT, mingle.id, false, mingle, "More " + i);
        NotificationLogActivity screen = open(me);
        // Only the first page of 10 is loaded at this point.
        assertEquals(10, screen.notifications.size());
        View comment = row(screen, 6);
        assertEquals("Comment On Mingle from Mo", TaltaRelActivityTest.text(comment, R.id.tv_message));
        assertEquals("just now", TaltaRelActivityTest.text(comment, R.id.tv_time));
        assertEquals("Sounds great", TaltaRelActivityTest.text(comment, R.id.tv_comment));
        assertEquals(View.VISIBLE, comment.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.GONE, comment.findViewById(R.id.ll_request).getVisibility());
        synchronized (store) {
            // The seen count is 13, the user's full total, although only 10 rows are loaded.
            assertEquals(13, me.notificationsSeen);
        }
        // The rest comes with the next page.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list is given a fixed 1080 by 400 size so only a few rows fit and scrollBy has room
        // to move; without a layout the scroll does nothing and no next page is asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // At most 200 steps of 20 px, stopping as soon as the count leaves 10; the await then
        // covers the page that loads in the background.
        for (int step = 0; step < 200 && screen.notifications.size() == 10; step++) list.scrollBy(0, 20);
        Backend.await(() -> screen.notifications.size() == 13);
        assertEquals(List.of("Response For Circle Request from Mo", "Circle Request For Add Mate from Mo", "Linked two hours ago"), messages(screen).subList(10, 13));
        assertEquals("2 hours ago", TaltaRelActivityTest.text(row(screen, 12), R.id.tv_time));
        // The circle request row (11) and the participation row (9) are requests, so their accept
        // and reject buttons are shown.
        assertEquals(View.VISIBLE, row(screen, 11).findViewById(R.id.ll_request).getVisibility());
        assertEquals(View.VISIBLE, row(screen, 9).findViewById(R.id.ll_request).getVisibility());

        // Each entry holds the row position, the activity expected to start, and its "type" and
        // "id" extras. A location change (8) opens the announcements like an announcement does.
        // Request rows open ManageRequestActivity without an id, and the old INNER_CIRCLE row
        // opens MyCirclesActivity with no extras.
        Object[][] targets = {{6, MingleDetailsActivity.class, "is_comments", mingle.id}, {7, MingleDetailsActivity.class, "is_announcements", mingle.id},
                {8, MingleDetailsActivity.class, "is_announcements", mingle.id}, {9, ManageRequestActivity.class, "is_participate", null},
                {11, ManageRequestActivity.class, "is_circle", null}, {12, MyCirclesActivity.class, null, null}};
        for (Object[] target : targets) {
            row(screen, (int) target[0]).performClick();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) target[1]).getName(), intent.getComponent().getClassName());
            assertEquals(target[2], intent.getStringExtra("type"));
            assertEquals(target[3], intent.getStringExtra("id"));
        }
        // The circle response row (10) starts nothing.
        row(screen, 10).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void answersCircleAndParticipationRequestsFromTheirRows() {
        Store.User me = Backend.account("answer@example.com", "Ann", "Answer");
        Store.User asker = Backend.account("answer-asker@example.com", "Ash", "Asker");
        Store.User joiner = Backend.account("answer-joiner@example.com", "Jay", "Joiner");
        Store.Mingle mingle = TaltaRelActivityTest.mingle(me, "Concert", "1");
        Store.CircleMate record;
        Store.Participation participation;
        synchronized (store) {
            // Real records are created so that each notification's action id points at something
            // the accept and reject buttons can change.
            record = store.addCircleMate(asker, "2", me);
            participation = store.participate(mingle, joiner, "0");
        }
        tell(me, asker, Store.CIRCLE_REQUEST, record.id, true, null, "");
        tell(me, joiner, Store.PARTICIPATION, participation.id, true, mingle, "");
        NotificationLogActivity screen = open(me);
        // Newest first: the participation told last is on top.
        assertEquals(List.of("Mingle Participation from Jay", "Circle Request For Add Mate from Ash"), messages(screen));

        // Accepting the circle request removes its row and adds a CIRCLE_RESPONSE notification for
        // the asker, the last one in the store.
        row(screen, 1).findViewById(R.id.tv_accept).performClick();
        Backend.await(() -> screen.notifications.size() == 1);
        synchronized (store) {
            assertEquals("2", record.status);
            Store.Notification told = store.notifications.get(store.notifications.size() - 1);
            assertEquals(asker, told.to());
            assertEquals(Store.CIRCLE_RESPONSE, told.type());
        }

        // After the first removal the participation is the only row left; rejecting it also
        // removes it and notifies the joiner.
        row(screen, 0).findViewById(R.id.tv_reject).performClick();
        Backend.await(() -> screen.notifications.isEmpty());
        synchronized (store) {
            assertEquals("2", participation.status);
            assertEquals(joiner, store.notifications.get(store.notifications.size() - 1).to());
        }
        // Once the last row is gone the empty text is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void aRowMovedUpByAnAnsweredRequestShowsNoRequestButtons() {
        Store.User me = Backend.account("moved@example.com", "Mia", "Moved");
        Store.User asker = Backend.account("moved-asker@example.com", "Abe", "Asker");
        Store.User other = Backend.account("moved-other@example.com", "Ola", "Other");
        Store.CircleMate first, second;
        synchronized (store) {
            first = store.addCircleMate(asker, "2", me);
            second = store.addCircleMate(other, "2", me);
        }
        // Told first, this plain response sits at the bottom, below the two requests.
        tell(me, asker, Store.CIRCLE_RESPONSE, "1", false, null, "");
        tell(me, asker, Store.CIRCLE_REQUEST, first.id, true, null, "");
        tell(me, other, Store.CIRCLE_REQUEST, second.id, true, null, "");
        NotificationLogActivity screen = open(me);
        // Accepts the top request twice, waiting for 2 and then 1 rows. The response then moves up
        // to position 0 in a holder that may be reused from a request row, so the check below
        // shows that the buttons are hidden again on rebind.
        for (int left = 2; left > 0; left--) {
            int rows = left;
            row(screen, 0).findViewById(R.id.tv_accept).performClick();
            Backend.await(() -> screen.notifications.size() == rows);
            // The removal's animation ends and its row's holder is free for the next layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.ll_request).getVisibility());
    }
}
