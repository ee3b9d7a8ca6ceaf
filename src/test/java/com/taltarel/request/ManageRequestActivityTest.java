/*
 * Tests seed circle invitations and mingle participation requests into the shared store, open the
 * request screen as the invited user or the host, and answer requests by tapping row buttons.
 * After each tap the test waits for the result list to shrink before reading rows again. It then
 * checks the statuses and notifications left in the store. Rows are bound through
 * MingleDetailsActivityTest.row.
 */
package com.taltarel.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.belnonex.BelnoNexActivityTest;
import com.taltarel.mingle.MingleDetailsActivityTest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ManageRequestActivityTest {

    static final Store store = Backend.start().store;

    /**
     * Without a type, the screen opens on circle requests. "is_participate" opens it on
     * participation requests.
     */
    static ManageRequestActivity open(Store.User user, String type) {
        Backend.signedIn(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageRequestActivity.class);
        if (type != null) intent.putExtra("type", type);
        ManageRequestActivity screen = Robolectric.buildActivity(ManageRequestActivity.class, intent).setup().get();
        // The wait needs at least one request in the list, so every caller seeds a request before
        // opening.
        Backend.await(() -> screen.progressBar.getVisibility() == View.GONE && !screen.getResults().isEmpty());
        return screen;
    }

    static List<String> texts(ManageRequestActivity screen) {
        List<String> texts = new ArrayList<>();
        // The loop binds one row per loaded result and reads its message.
        for (int i = 0; i < screen.getResults().size(); i++) {
            texts.add(((TextView) MingleDetailsActivityTest.row(screen, R.id.recycler_view, i).findViewById(R.id.tv_message)).getText().toString());
        }
        return texts;
    }

    static void tap(ManageRequestActivity screen, int i, int button) {
        MingleDetailsActivityTest.row(screen, R.id.recycler_view, i).findViewById(button).performClick();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void onAPhoneAllRequestsComeByScrollingToTheEnd() {
        Store.User me = Backend.account("paged-requests@example.com", "Pete", "Paged");
        for (int i = 1; i <= 12; i++) {
            Store.User asker = Backend.account("paged-requests-" + i + "@example.com", "Asker", "No" + i);
            synchronized (store) {
                // Each of the 12 users invites me into a circle, which gives 12 pending requests.
                store.addCircleMate(asker, "1", me);
            }
        }
        ManageRequestActivity screen = open(me, null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Scrolling keeps going until all 12 have loaded and the list cannot scroll any further
        // down.
        BelnoNexActivityTest.scrollUntil(list, () -> screen.getResults().size() == 12 && !list.canScrollVertically(1));
        // Twelve distinct texts show that no request was repeated across pages.
        assertEquals(12, new HashSet<>(texts(screen)).size());
        assertEquals(12, screen.getResults().size());
    }

    @Test
    public void listsAndAnswersCircleRequests() {
        Store.User me = Backend.account("circle-requests@example.com", "Cara", "Asked");
        Store.User first = Backend.account("circle-requests-1@example.com", "Fred", "First");
        Store.User second = Backend.account("circle-requests-2@example.com", "Sara", "Second");
        Store.CircleMate family, friends;
        synchronized (store) {
            family = store.addCircleMate(first, "1", me);
            friends = store.addCircleMate(second, "2", me);
            // This invitation goes from me to Fred, the other way round, so it must not appear in
            // my list.
            store.addCircleMate(me, "1", first);
        }
        ManageRequestActivity screen = open(me, null);
        // Requests are listed newest first, so Sara's comes before Fred's.
        assertEquals(List.of("Sara Second wants to add you to the circle Friends.", "Fred First wants to add you to the circle Family."), texts(screen));

        // Accepting row 0, Sara's request, sets its status to "2" and sends a CIRCLE_RESPONSE
        // notification to her.
        tap(screen, 0, R.id.tv_accept);
        Backend.await(() -> screen.getResults().size() == 1);
        synchronized (store) {
            assertEquals("2", friends.status);
            assertEquals(Store.CIRCLE_RESPONSE, store.notifications.get(store.notifications.size() - 1).type());
            assertEquals(second, store.notifications.get(store.notifications.size() - 1).to());
        }
        assertEquals(List.of("Fred First wants to add you to the circle Family."), texts(screen));

        // Rejecting removes the circle-mate record entirely. The empty list then shows the no-data
        // view.
        tap(screen, 0, R.id.tv_reject);
        Backend.await(() -> screen.getResults().isEmpty());
        synchronized (store) {
            assertNull(store.circleMate(first, "1", me));
        }
        assertEquals(View.VISIBLE, screen.tvNoData.getVisibility());
    }

    @Test
    public void opensOnParticipationRequestsByItsTypeAndAnswersThem() {
        Store.User me = Backend.account("join-requests@example.com", "Hal", "Host");
        Store.User asker = Backend.account("join-requests-1@example.com", "Ada", "Asker");
        Store.User other = Backend.account("join-requests-2@example.com", "Olli", "Other");
        Store.Mingle mingle;
        Store.Participation ada, olli;
        synchronized (store) {
            mingle = store.addMingle(me);
            mingle.title = "Karaoke";
            // Both participations start at "0". After the answers below, the accepted one is
            // expected to be "1" and the rejected one "2".
            ada = store.participate(mingle, asker, "0");
            olli = store.participate(mingle, other, "0");
            // Ada also sends a circle request, so the circle tab later lists exactly one row.
            store.addCircleMate(asker, "1", me);
        }
        ManageRequestActivity screen = open(me, "is_participate");
        assertEquals(R.id.rb_mingle_participate_request, ((RadioGroup) screen.findViewById(R.id.rg_request)).getCheckedRadioButtonId());
        assertEquals(List.of("Olli Other asks to join your mingle Karaoke.", "Ada Asker asks to join your mingle Karaoke."), texts(screen));

        // Row 1 is Ada's older request. Once it is gone, Olli's request is row 0 and is rejected.
        tap(screen, 1, R.id.tv_accept);
        Backend.await(() -> screen.getResults().size() == 1);
        tap(screen, 0, R.id.tv_reject);
        Backend.await(() -> screen.getResults().isEmpty());
        synchronized (store) {
            assertEquals("1", ada.status);
            assertEquals("2", olli.status);
            // The last notification comes from the rejection. It goes to Olli and carries the
            // mingle's id.
            Store.Notification told = store.notifications.get(store.notifications.size() - 1);
            assertEquals(other, told.to());
            assertEquals(mingle.id, told.actionId());
        }

        // Switching the radio button reloads the list with circle requests.
        screen.findViewById(R.id.rb_circle_request).performClick();
        Backend.await(() -> screen.getResults().size() == 1);
        assertEquals(List.of("Ada Asker wants to add you to the circle Family."), texts(screen));
    }
}
