/*
 * Robolectric tests drive the profile screen against the Backend's in-memory Store, which they
 * seed directly and always under the store's lock. Helpers build a user with a full profile, sign
 * a viewer in, and start the screen, then read its views. text returns "" for any view that is not
 * shown, so a hidden field and an empty one assert the same way. row forces the mingle
 * RecyclerView through an idle, measure and layout pass before it asks for a holder. The tests
 * cover refusal by profile visibility, per-field privacy, paged mingle loading, and editing a
 * mingle from its row menu.
 */
package com.taltarel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.activities.PreviewImageActivity;
import com.taltarel.activities.SelectCirclesActivity;
import com.taltarel.mingle.CreateMingleActivity;
import com.taltarel.mingle.MingleDetailsActivity;
import com.taltarel.mingle.TaltaRelActivityTest;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The store is shared by every test in this class and outlives each one, so each test creates
     * accounts under email addresses of its own.
     */
    static final Store store = Backend.start().store;

    /** An account with a filled-in profile, the interests 1 and 2, and these privacy settings. */
    static Store.User person(String email, String first, Map<String, String> privacy) {
        // The last name is always "Person", so a user's shown name is the first name plus "
        // Person", for example "Lena Person" in the mingle rows.
        Store.User user = Backend.account(email, first, "Person");
        // Profile, interests and privacy are all changed inside one lock on the store.
        synchronized (store) {
            // The profile picture reuses the image of circle 2, so it points at an image the store
            // already has. City and country are shown together on a mate's view as "Vienna,
            // Austria".
            user.profile.putAll(Map.of("profession", "Gardener", "bio", "Loves plants", "city", "Vienna", "country", "Austria",
                    "mobile_number", "+43 1 234567", "gender", "Female", "profile_picture", store.circles.get(2).image()));
            // These two interest ids are the two entries that the interest list is expected to
            // count.
            user.interests.addAll(List.of("1", "2"));
            // Privacy is merged last, so passing Map.of() leaves the account's privacy settings as
            // they were.
            user.privacy.putAll(privacy);
        }
        return user;
    }

    /** The viewer opens the user's profile and waits for it (and the first page of mingles) to show. */
    static ProfileActivity open(Store.User viewer, Store.User user) {
        // The viewer must be signed in before the screen is built, because the screen's requests
        // run as whoever is signed in.
        Backend.signedIn(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", user.id);
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        String name = user.profile.get("first_name") + " " + user.profile.get("last_name");
        // Both conditions must hold before the screen is returned. A profile the viewer is refused
        // never shows the name, so the refusal test builds its screen directly instead of calling
        // this helper.
        Backend.await(() -> text(screen, R.id.tv_name).equals(name) && screen.findViewById(R.id.shimmer_layout).getVisibility() == View.GONE);
        return screen;
    }

    /** The view's text when it shows, else "". */
    static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // isShown is false if the view or any of its ancestors is not visible, so fields inside a
        // hidden row also read as "".
        return view.isShown() ? view.getText().toString() : "";
    }

    /** Row i of the mingle list, laid out with every row on screen. */
    static View row(ProfileActivity screen, int i) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_mingle);
        // Idling the main looper first runs any posted adapter updates, so the rows match the
        // current data.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is given an exact size of 1080 by 60000 pixels, which is tall enough for all 12
        // rows of the paging test to be laid out. findViewHolderForAdapterPosition returns null
        // for a row that was not laid out, and reading itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Does a depth-first search for the first ListView in the tree, and returns null if there is
     * none. The loop condition checks for ViewGroup, so a leaf view that is not a ListView ends
     * the search at once.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aProfileVisibleToMatesOnlyIsRefusedToOthersWithTheServersMessage() {
        // Pia's profile_visibility is "2". In this test the mate sees her profile and the stranger
        // is refused.
        Store.User pia = person("profile.pia@example.com", "Pia", Map.of("profile_visibility", "2"));
        Store.User mate = Backend.account("profile.pia.mate@example.com", "Mo", "Mate");
        Backend.mates(pia, mate);
        Store.User stranger = Backend.account("profile.pia.stranger@example.com", "Sid", "Stranger");
        Backend.signedIn(stranger);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", pia.id);
        ProfileActivity refused = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // A refused screen never shows the name, so the test waits for the server's snackbar text
        // instead.
        Backend.await(() -> TaltaRelActivityTest.snackbar(refused).equals("Only mates can see this profile."));
        // Nothing from the profile is bound after a refusal, so the profession reads "".
        assertEquals("", text(refused, R.id.tv_profession));
        // Opening the same profile as the mate shows that the refusal depends on who is viewing.
        assertEquals("Gardener", text(open(mate, pia), R.id.tv_profession));
    }

    @Test
    public void aProfileShowsWhatItsPrivacyLetsTheViewerSeeAndOpensMailDialAndPhoto() {
        // The assertions below show how each setting plays out. The stranger sees the email but
        // not the contact or the location, no viewer sees the bio, and the stranger's mingle list
        // gets no adapter.
        Store.User pat = person("profile.pat@example.com", "Pat", Map.of("email", "1", "contact", "2", "bio", "0", "location", "2", "mingle", "0"));
        Store.User mate = Backend.account("profile.mate@example.com", "Max", "Mate");
        Backend.mates(pat, mate);
        Store.User stranger = Backend.account("profile.stranger@example.com", "Sue", "Stranger");
        synchronized (store) {
            // Setting accountVerified to "1" is what makes the verified badge show.
            pat.accountVerified = "1";
        }
        // Two mingles are added, but the mingle count the stranger sees is expected to be "1".
        TaltaRelActivityTest.mingle(pat, "Garden party", "1");
        TaltaRelActivityTest.mingle(pat, "Seed swap", "0");

        ProfileActivity screen = open(stranger, pat);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_verified).getVisibility());
        assertEquals("Gardener", text(screen, R.id.tv_profession));
        assertEquals(pat.email, text(screen, R.id.tv_email));
        assertEquals("", text(screen, R.id.tv_mobile_number));
        assertEquals("", text(screen, R.id.tv_boi));
        assertEquals("", text(screen, R.id.tv_location));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_view_interest)).getAdapter().getItemCount());
        assertEquals("1", text(screen, R.id.tv_total_mingles));
        assertEquals("1", text(screen, R.id.tv_total_mates));
        assertEquals("2", text(screen, R.id.tv_total_circles));
        // Add mate starts circle selection, passing the profile's id and first name as extras.
        screen.findViewById(R.id.tv_add_mate).performClick();
        Intent circles = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectCirclesActivity.class.getName(), circles.getComponent().getClassName());
        assertEquals(List.of("is_profile", pat.id, "Pat"),
                List.of(circles.getStringExtra("type"), circles.getStringExtra("user_id"), circles.getStringExtra("first_name")));
        // With mingle privacy "0", the stranger's mingle list is never given an adapter at all.
        assertEquals(null, ((RecyclerView) screen.findViewById(R.id.recycler_view_mingle)).getAdapter());

        // The same profile is opened again as the mate, in a new screen.
        screen = open(mate, pat);
        assertEquals("+43 1 234567", text(screen, R.id.tv_mobile_number));
        assertEquals("Vienna, Austria", text(screen, R.id.tv_location));
        // Bio privacy "0" hides the bio even from the mate.
        assertEquals("", text(screen, R.id.tv_boi));
        // The email row starts ACTION_VIEW with a mailto: URI. The phone row starts ACTION_DIAL
        // with a tel: URI that keeps the number's spaces as they are.
        screen.findViewById(R.id.ll_email).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:" + pat.email, mail.getDataString());
        screen.findViewById(R.id.ll_mobile_number).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+43 1 234567", dial.getDataString());
        // Tapping the photo starts the preview with the stored picture URL and the type
        // "is_profile".
        screen.findViewById(R.id.img_profile).performClick();
        Intent photo = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(pat.profile.get("profile_picture"), photo.getStringExtra("image"));
        assertEquals("is_profile", photo.getStringExtra("type"));
    }

    @Test
    public void theUsersMinglesShowAsBoardRowsPageByPage() throws Exception {
        // An empty privacy map leaves the defaults, under which a viewer who is not a mate still
        // gets the mingle list.
        Store.User owner = person("profile.list@example.com", "Lena", Map.of());
        Store.User me = Backend.account("profile.list.viewer@example.com", "Vic", "Viewer");
        // Twelve mingles are more than one page, since the first page holds 10.
        for (int i = 1; i <= 12; i++) TaltaRelActivityTest.mingle(owner, "Walk " + i, "1");
        // Another user's mingle must not be listed, so the total stays at 12.
        TaltaRelActivityTest.mingle(Backend.account("profile.list.other@example.com", "Otto", "Other"), "Not hers", "1");
        ProfileActivity screen = open(me, owner);
        assertEquals(10, screen.mingles.size());
        RecyclerView list = screen.findViewById(R.id.recycler_view_mingle);
        // Scrolling to position 9, the last row of the first page, makes the screen load the next
        // page, which brings the remaining 2.
        list.scrollToPosition(9);
        Backend.await(() -> screen.mingles.size() == 12);
        // Rows come newest first: "Walk 12" is row 0 and "Walk 1" is row 11.
        assertEquals("Walk 12", title(row(screen, 0)));
        assertEquals("Walk 1", title(row(screen, 11)));
        assertEquals("Lena Person", ((TextView) row(screen, 0).findViewById(R.id.tv_name)).getText().toString());

        // Row 1 is "Walk 11". Its comments button starts the details screen for a result and
        // passes the mingle as JSON in "single_object".
        row(screen, 1).findViewById(R.id.ll_comments).performClick();
        ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MingleDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("is_comments", details.intent.getStringExtra("type"));
        assertTrue(details.intent.getStringExtra("single_object").contains("\"title\":\"Walk 11\""));
    }

    @Test
    public void anOwnMingleEditedFromItsRowComesBackIntoTheList() {
        Store.User me = person("profile.edit.mingle@example.com", "Ed", Map.of());
        Store.Mingle mingle = TaltaRelActivityTest.mingle(me, "Old title", "0");
        // The viewer is the owner here, so the row menu offers Edit.
        ProfileActivity screen = open(me, me);
        // The menu icon opens a popup, and idling lets it show. Its list is then found inside the
        // latest popup window.
        row(screen, 0).findViewById(R.id.img_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The loop looks for the item labelled with the Edit string instead of assuming where it
        // sits in the menu.
        int at = 0;
        while (!menu.getAdapter().getItem(at).toString().equals(screen.getString(R.string.edit))) at++;
        // The click is made with a null view, which leaves the menu's item listener to act on the
        // position and id alone.
        menu.performItemClick(null, at, menu.getAdapter().getItemId(at));
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CreateMingleActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(6, edit.requestCode);
        // The form is built from the same intent, so it opens on this mingle. Circles must finish
        // loading before the form is submitted.
        CreateMingleActivity form = Robolectric.buildActivity(CreateMingleActivity.class, edit.intent).setup().get();
        Backend.await(() -> !form.getCircles().isEmpty());
        form.etTitle.setText("New title");
        shadowOf(form).clickMenuItem(R.id.action_submit);
        // After submit the form shows an AlertDialog. The test presses its negative button and
        // waits for the form to finish.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.await(form::isFinishing);
        // The form's result code and data are handed back as onActivityResult would do, and the
        // new title in row 0 comes from this result. The check on the store afterwards shows the
        // server also kept the change.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("New title", title(row(screen, 0)));
        synchronized (store) {
            assertEquals("New title", mingle.title);
        }
    }
}
