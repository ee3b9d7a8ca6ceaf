/*
 * Checks that a pending circle request from another account shows in CommentsActivity's list, and
 * that accepting it on the row updates the server record and empties the screen. Every read or
 * write of the store is done inside synchronized (store), like the Backend helpers.
 */
package app.comments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.mingle.MingleDetailsActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @Test
    public void listsTheCircleRequestsAndAnswersThem() {
        Store store = Backend.start().store;
        Store.User me = Backend.signedIn(Backend.account("push-requests@example.com", "Pia", "Pushed"));
        Store.User owner = Backend.account("push-requests-1@example.com", "Otto", "Owner");
        Store.CircleMate record;
        synchronized (store) {
            // Creates the owner's request to put me in circle "1", which the expected message
            // calls Family.
            record = store.addCircleMate(owner, "1", me);
        }
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        // The list fills asynchronously from the server, so the test idles the looper until the
        // list is not empty.
        Backend.await(() -> !screen.getComments().isEmpty());
        View row = MingleDetailsActivityTest.row(screen, R.id.recycler_view, 0);
        assertEquals("Otto Owner wants to add you to the circle Family.", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());

        row.findViewById(R.id.tv_accept).performClick();
        Backend.await(() -> screen.getComments().isEmpty());
        synchronized (store) {
            // "2" is also the status Backend.mates() sets for an accepted mate.
            assertEquals("2", record.status);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_data).getVisibility());
    }
}
