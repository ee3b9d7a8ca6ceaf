/*
 * Robolectric tests drive the mingle board activity against a backend whose shared Store they seed
 * directly, then check the rows, menus, dialogs, snackbars and intents the screen produces. Each
 * test makes its own accounts, writes mingles and relations into the store under its lock, opens
 * the board through board or open, and lays the list out with row before reading any row view. The
 * helpers next, dialog and snackbar idle the main looper first, so work the screen posted has run
 * before the check. Tests that change shared state put it back in finally blocks.
 */
package com.taltarel.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import apiserver.Store;
import app.util.SessionStore;
import com.facebook.AccessToken;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.DexterActivity;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.activities.PreviewImageActivity;
import com.taltarel.activities.SignInActivity;
import com.taltarel.belnonex.BelnoNexActivity;
import com.taltarel.chat.RecentChatActivity;
import com.taltarel.circleimin.CirclesImInMatesActivity;
import com.taltarel.mingleimin.MingleImInActivity;
import com.taltarel.mycircle.MyCirclesActivity;
import com.taltarel.profile.ProfileActivity;
import com.taltarel.request.ManageRequestActivity;
import com.taltarel.settings.SettingsActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import unnamed.ShareTargetClickListener;

@RunWith(RobolectricTestRunner.class)
public class TaltaRelActivityTest {

    /**
     * One store serves every test in the process, so data piles up across tests: each test signs
     * up accounts with addresses no other test uses, and the feed test empties the mingle list
     * only for a while. Every read or write of it below holds its monitor, so test writes do not
     * interleave with other users of the same object.
     */
    static final Store store = Backend.start().store;

    /**
     * Adds a mingle for owner with fixed details, so assertions on dates, address and map position
     * can use known values. Start and end fall on the same day, ten to half past six, which gives
     * the date row its one-day form and the calendar event a span of eight and a half hours. Newer
     * mingles go to the top of the board, so the last one a test creates is row 0.
     */
    public static Store.Mingle mingle(Store.User owner, String title, String privacy) {
        synchronized (store) {
            Store.Mingle mingle = store.addMingle(owner);
            mingle.title = title;
            mingle.description = "About " + title;
            mingle.privacy = privacy;
            mingle.circleId = "1";
            mingle.startDate = "2099-05-01 10:00:00";
            mingle.endDate = "2099-05-01 18:30:00";
            mingle.address = "Main Square 1";
            mingle.latitude = "48.2081743";
            mingle.longitude = "16.3738189";
            return mingle;
        }
    }

    /**
     * Reads owner and user's participation under the store lock; the join test polls this until
     * the server's write shows up, so it may return null.
     */
    static Store.Participation participation(Store.Mingle mingle, Store.User user) {
        synchronized (store) {
            return store.participation(mingle, user);
        }
    }

    /** The board as the user opens it: firstStart runs the once-per-process work (location, coach mark, loadApp). */
    static ActivityController<TaltaRelActivity> board(Store.User user, boolean firstStart) {
        // Runs in this order because the activity reads the signed-in user and device id while it
        // is being created by setup below.
        Backend.signedIn(user);
        // Gives the device a fixed ANDROID_ID, so anything the board reads from it gets the same
        // non-null value on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // With loggedIn true the board treats the once-per-process start work as done; a first
        // start clears it so location, coach mark and loadApp run.
        SessionStore.loggedIn = !firstStart;
        if (firstStart) {
            // Location permissions are granted only on a first start, the only case where the
            // board asks for them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // setup takes the activity through create, start, resume and visible before any view is
        // touched.
        ActivityController<TaltaRelActivity> controller = Robolectric.buildActivity(TaltaRelActivity.class).setup();
        // The first frame builds the toolbar menu (and its badge).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // On a first start the permission flow starts a Dexter activity; bringing that intent up
        // lets the request finish so the board can go on past it.
        if (firstStart) Robolectric.buildActivity(DexterActivity.class, next(controller.get())).setup();
        // The test treats the shimmer going to GONE as the end of the first load, so callers get a
        // filled or empty list, never a loading one.
        Backend.await(() -> controller.get().shimmerLayout.getVisibility() == View.GONE);
        return controller;
    }

    static TaltaRelActivity open(Store.User user) {
        return board(user, false).get();
    }

    /** Row i, laid out with every row on screen. */
    static View row(TaltaRelActivity screen, int i) {
        // Idling first lets any posted adapter update land before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact measure specs of 1080 by 60000 px make the list tall enough to bind every row
        // these tests create, so findViewHolderForAdapterPosition finds a holder for each index
        // instead of null for rows off screen.
        screen.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 1080, 60000);
        return screen.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Returns "" for any view that is not VISIBLE, so an expected "" in the tests means the view
     * is hidden, not that it shows empty text. The view must be a TextView, or the cast throws.
     */
    static String text(View view, int id) {
        View child = view.findViewById(id);
        return child.getVisibility() == View.VISIBLE ? ((TextView) child).getText().toString() : "";
    }

    public static String snackbar(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the snackbar's text view up through the activity's views; no snackbar showing
        // gives "", which tests use to check that none appeared.
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // The cast means the latest dialog must be an androidx AlertDialog; it can be a dialog
        // left from an earlier step, so callers trigger the new one first.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Intent next(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // call moves on by one: tests must read intents in the order the screen started them, and
        // a call with nothing queued returns null.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens the row's menu and returns the titles it offers. */
    static List<String> menu(TaltaRelActivity screen, int i) {
        // Tapping the row's menu icon shows a popup; the popup's list is read through its content
        // view because the list sits inside a container.
        row(screen, i).findViewById(R.id.img_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // getLatestPopupWindow can hand back an earlier, dismissed popup, so a popup that isn't
        // showing counts as no menu; the canceled and expired rows rely on this empty result.
        if (popup == null || !popup.isShowing()) return titles;
        ListView list = findList(popup.getContentView());
        for (int at = 0; at < list.getAdapter().getCount(); at++) titles.add(list.getAdapter().getItem(at).toString());
        return titles;
    }

    /**
     * Depth-first search that returns the first ListView at or under view, or null when there is
     * none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Opens the menu again through menu, then clicks the matching entry by position. A title the
     * menu lacks gives index -1 and the item lookup fails, so callers must pass a title the row
     * offers.
     */
    static void pick(TaltaRelActivity screen, int i, String title) {
        int at = menu(screen, i).indexOf(title);
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        list.performItemClick(null, at, list.getAdapter().getItemId(at));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedLoadsNewestFirstPagesRefreshesAndSaysWhenEmpty() throws Exception {
        Store.User me = Backend.account("feed@example.com", "Fay", "Feed");
        // Twelve mingles against a first page of ten: rows 0 to 9 hold the newest, titles 12 down
        // to 3, and page 2 must carry titles 2 and 1.
        for (int i = 1; i <= 12; i++) mingle(me, "Plan " + i, "0");
        TaltaRelActivity screen = open(me);
        assertEquals(10, screen.getMingles().size());
        assertEquals("Plan 12", text(row(screen, 0), R.id.tv_title));
        assertEquals("Plan 3", text(row(screen, 9), R.id.tv_title));
        // Scrolling down the list asks for page 2 near its end.
        for (int step = 0; step < 200 && screen.getMingles().size() == 10; step++) {
            screen.recyclerView.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Backend.await(() -> screen.getMingles().size() >= 12);
        assertEquals("Plan 2", screen.getMingles().get(10).getTitle());
        assertEquals("Plan 1", screen.getMingles().get(11).getTitle());

        mingle(me, "Plan 13", "0");
        // The refresh listener is private inside SwipeRefreshLayout, so the test reads it by
        // reflection and calls onRefresh directly rather than faking a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.swipeRefreshLayout)).onRefresh();
        Backend.await(() -> !screen.getMingles().isEmpty() && screen.getMingles().get(0).getTitle().equals("Plan 13"));
        // A refresh fetches only the first page again, so the list drops back to ten rows, with
        // the new mingle on top.
        assertEquals(10, screen.getMingles().size());
        // A fast scroll past the fifth row from the end loads the next page too.
        screen.recyclerView.scrollToPosition(9);
        Backend.await(() -> screen.getMingles().size() > 10);

        List<Store.Mingle> all;
        synchronized (store) {
            // The empty board needs a store with no mingles at all. The saved list goes back at
            // index 0 in finally, so earlier mingles stay ahead of the one this part adds, and a
            // failed assertion still leaves the store as the other tests expect.
            all = new ArrayList<>(store.mingles);
            store.mingles.clear();
        }
        try {
            Store.User emma = Backend.account("empty@example.com", "Emma", "Empty");
            TaltaRelActivity empty = open(emma);
            // With nothing to show, the no-data text replaces the list rather than showing an
            // empty list.
            assertEquals(View.VISIBLE, empty.tvNoData.getVisibility());
            assertEquals(View.GONE, empty.recyclerView.getVisibility());
            // Tapping the text loads the board again.
            mingle(emma, "Late plan", "0");
            empty.tvNoData.performClick();
            Backend.await(() -> empty.getMingles().size() == 1);
            assertEquals("Late plan", text(row(empty, 0), R.id.tv_title));
            assertEquals(View.GONE, empty.tvNoData.getVisibility());
        } finally {
            synchronized (store) {
                store.mingles.addAll(0, all);
            }
        }
    }

    @Test
    public void rowsShowTheMingleAndTheViewersState() {
        Store.User owner = Backend.account("rows-owner@example.com", "Olga", "Owner");
        Store.User me = Backend.account("rows@example.com", "Rita", "Rows");
        Backend.mates(owner, me);
        // Each entry holds the title, the viewer's participation status to write ("" writes none),
        // the expected join label and the expected status text. The mingles are written in order,
        // so the last entry ends up just under the viewer's own mingle and entry i is row
        // states.length - i; with six entries, entry 0 is row 6.
        String[][] states = {{"Open", "", "I'm in", ""}, {"Joined", "1", "I'm in", ""}, {"Asked", "0", "Pending", ""},
                {"Turned down", "2", "Rejected", ""}, {"Over", "1", "I was in", "Expired"}, {"Called off", "3", "", "Canceled"}};
        for (String[] state : states) {
            Store.Mingle mingle = mingle(owner, state[0], "2");
            synchronized (store) {
                if (!state[1].isEmpty()) store.participate(mingle, me, state[1]);
                // Moving the end to a past day makes the row expired and makes the date text show
                // both days instead of the one-day form.
                if (state[0].equals("Over")) mingle.endDate = "2020-01-01 18:00:00";
                // Setting deletedAt makes the row show as canceled while it still appears on the
                // board.
                if (state[0].equals("Called off")) mingle.deletedAt = Store.now();
            }
        }
        mingle(me, "Mine", "0");
        TaltaRelActivity screen = open(me);
        View mine = row(screen, 0);
        assertEquals("Mine", text(mine, R.id.tv_title));
        assertEquals("Rita Rows", text(mine, R.id.tv_name));
        // The viewer's own mingle hides the join control, so visibleText would give "".
        assertEquals(View.GONE, mine.findViewById(R.id.ll_im_in).getVisibility());
        for (int i = 0; i < states.length; i++) {
            View row = row(screen, states.length - i);
            String[] state = states[i];
            assertEquals(state[0], text(row, R.id.tv_title));
            assertEquals("About " + state[0], text(row, R.id.tv_description));
            assertEquals("Olga Owner", text(row, R.id.tv_name));
            assertEquals(state[0].equals("Over") ? "01-05-99, 10:00 AM To 01-01-20, 06:00 PM" : "01-05-99, 10:00 AM To 06:30 PM",
                    text(row, R.id.tv_date));
            assertEquals(state[0], state[2], visibleText(row));
            assertEquals(state[0], state[3], text(row, R.id.tv_mingle_status));
            // The participant count goes up only for status 1; asked, turned down and called-off
            // entries still show 0.
            assertEquals(state[1].equals("1") ? "1" : "0", text(row, R.id.tv_total_participate));
        }
    }

    @Test
    public void rowTapsOpenDetailsProfileCirclePreviewMapAndVideo() throws Exception {
        Store.User owner = Backend.account("taps-owner@example.com", "Tom", "Taps");
        Store.User me = Backend.account("taps@example.com", "Tina", "Taps");
        Backend.mates(owner, me);
        // The picture mingle is created last, so it is row 0 and the video mingle is row 1.
        Store.Mingle video = mingle(owner, "Film night", "2");
        Store.Mingle picture = mingle(owner, "Photo walk", "2");
        synchronized (store) {
            video.bannerType = "video";
            video.banner = store.root + "/files/night.mp4";
            picture.bannerType = "image";
            picture.banner = store.circles.get(0).image();
        }
        TaltaRelActivity screen = open(me);
        View row = row(screen, 0);
        // Each counter opens the details screen for a result with request code 7, with a type
        // extra that names the counter and the mingle as JSON in single_object.
        int[] counters = {R.id.ll_comments, R.id.ll_announcements, R.id.ll_participate};
        String[] types = {"is_comments", "is_announcements", "is_participate"};
        for (int i = 0; i < 3; i++) {
            row.findViewById(counters[i]).performClick();
            // The started-for-result queue is read straight after each click because each click
            // adds one entry and the next click would add another.
            org.robolectric.shadows.ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(MingleDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
            assertEquals(7, details.requestCode);
            assertEquals(types[i], details.intent.getStringExtra("type"));
            assertTrue(details.intent.getStringExtra("single_object").contains("\"title\":\"Photo walk\""));
        }
        row.findViewById(R.id.img_profile).performClick();
        Intent profile = next(screen);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(owner.id, profile.getStringExtra("user_id"));
        row.findViewById(R.id.img_circle).performClick();
        // Tapping the circle icon shows the circle's name in a snackbar instead of opening a
        // screen.
        assertEquals("Family", snackbar(screen));
        row.findViewById(R.id.banner_image).performClick();
        Intent preview = next(screen);
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(picture.banner, preview.getStringExtra("image"));
        assertEquals("is_mingle", preview.getStringExtra("type"));

        row.findViewById(R.id.img_map).performClick();
        AlertDialog map = dialog();
        assertTrue(map.isShowing());
        assertEquals("Main Square 1", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        // The map object sits in a private field of MapView, so reflection reaches it to read the
        // marker and camera values the dialog set.
        Field field = MapView.class.getDeclaredField("map");
        field.setAccessible(true);
        GoogleMap googleMap = (GoogleMap) field.get(map.findViewById(R.id.map_view));
        assertEquals(48.2081743, googleMap.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(16.3738189, googleMap.cameraTarget.longitude, 1e-9);
        // The dialog centers on the mingle's coordinates at zoom 13 with one marker on them.
        assertEquals(13f, googleMap.cameraZoom, 0f);

        // A video banner shows the player with the banner URL and hides the image view in that
        // row.
        JCVideoPlayerStandard player = row(screen, 1).findViewById(R.id.banner_video);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.banner_image).getVisibility());
        assertEquals(video.banner, player.url);
    }

    @Test
    public void aPlayedVideoBannerGoesFullscreenAndIsReleasedWhenTheBoardIsLeft() throws InterruptedException {
        Store.User me = Backend.account("video-board@example.com", "Vera", "Video");
        Store.Mingle video = mingle(me, "Screening", "0");
        synchronized (store) {
            video.bannerType = "video";
            video.banner = store.root + "/files/screening.mp4";
        }
        ActivityController<TaltaRelActivity> controller = board(me, false);
        JCVideoPlayerStandard player = row(controller.get(), 0).findViewById(R.id.banner_video);
        // Starting playback raises a dialog first; its positive button lets playback go on, and
        // only then does the player reach PREPARING.
        player.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JCVideoPlayerStandard.CURRENT_STATE_PREPARING, player.currentState);

        player.fullscreenButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // Going fullscreen adds a second player, found by FULLSCREEN_ID, to the activity's content
        // view, carrying the same URL.
        JCVideoPlayerStandard fullscreen = content.findViewById(JCVideoPlayerStandard.FULLSCREEN_ID);
        assertEquals(video.banner, fullscreen.url);

        // The player keeps its videos through a pause that comes right after it went fullscreen.
        Thread.sleep(JCVideoPlayerStandard.FULL_SCREEN_NORMAL_DELAY + 50);
        // After pause and stop the fullscreen player must be back to NORMAL and the manager must
        // hold no current player, while the activity itself keeps running.
        controller.pause().stop();
        assertEquals(JCVideoPlayerStandard.CURRENT_STATE_NORMAL, fullscreen.currentState);
        assertNull(JCVideoPlayerManager.getCurrentJcvd());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void imInJoinsAsksAndLeaves() {
        Store.User owner = Backend.account("join-owner@example.com", "Jo", "Host");
        Store.User stranger = Backend.account("join-stranger@example.com", "Stan", "Ger");
        Store.User me = Backend.account("join@example.com", "Jan", "Joiner");
        // Only the owner is a mate of the viewer; the stranger's mingle, created first, sits below
        // the owner's as row 1.
        Backend.mates(owner, me);
        Store.Mingle open = mingle(stranger, "Open air", "1");
        Store.Mingle circle = mingle(owner, "Circle dinner", "2");
        TaltaRelActivity screen = open(me);
        assertEquals("Circle dinner", text(row(screen, 0), R.id.tv_title));
        row(screen, 0).findViewById(R.id.ll_im_in).performClick();
        // Waits for the server write and the row model together, because the row updates only
        // after the server answers.
        Backend.await(() -> participation(circle, me) != null && screen.getMingles().get(0).is_participate().equals("1"));
        assertEquals("1", participation(circle, me).status);
        assertEquals("1", text(row(screen, 0), R.id.tv_total_participate));
        // After a join the board asks a follow-up question; the negative button dismisses it so no
        // further intent is started.
        assertEquals(screen.getString(R.string.do_you_want_add_mingle), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        synchronized (store) {
            // The join notice is the newest notification in the store and goes to the mingle's
            // owner.
            Store.Notification joined = store.notifications.get(store.notifications.size() - 1);
            assertEquals(owner, joined.to());
            assertEquals(Store.JOINED, joined.type());
        }

        row(screen, 0).findViewById(R.id.ll_im_in).performClick();
        // Tapping again leaves: the participation row is removed, the row model reports 3, and the
        // label goes back to the join text with the count back at 0.
        Backend.await(() -> participation(circle, me) == null && screen.getMingles().get(0).is_participate().equals("3"));
        assertEquals("I'm in", visibleText(row(screen, 0)));
        assertEquals("0", text(row(screen, 0), R.id.tv_total_participate));

        assertEquals("Open air", text(row(screen, 1), R.id.tv_title));
        row(screen, 1).findViewById(R.id.ll_im_in).performClick();
        // On the stranger's mingle a tap only asks: status 0, the label reads Pending, and the
        // count stays 0 until the request is handled.
        Backend.await(() -> participation(open, me) != null && screen.getMingles().get(1).is_participate().equals("0"));
        assertEquals("0", participation(open, me).status);
        assertEquals("Pending", visibleText(row(screen, 1)));
        assertEquals("0", text(row(screen, 1), R.id.tv_total_participate));
        synchronized (store) {
            Store.Notification asked = store.notifications.get(store.notifications.size() - 1);
            assertEquals(stranger, asked.to());
            assertEquals("1", asked.isRequest());
            // The request notice goes to the stranger and refers to the new participation by id,
            // so that id can later be used to handle it.
            assertEquals(participation(open, me).id, asked.actionId());
        }
    }

    @Test
    public void ownRowMenuEditsAndDeletes() {
        Store.User me = Backend.account("own-menu@example.com", "Olli", "Own");
        Store.Mingle gone = mingle(me, "To delete", "0");
        mingle(me, "To edit", "0");
        TaltaRelActivity screen = open(me);
        // The viewer's own mingle offers Edit and Delete in place of Report; "To edit" is newer,
        // so it is row 0.
        assertEquals(List.of("Edit", "Delete", "Add to calendar", "Share"), menu(screen, 0));
        pick(screen, 0, "Edit");
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CreateMingleActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertTrue(edit.intent.getStringExtra("single_object").contains("\"title\":\"To edit\""));
        String edited = edit.intent.getStringExtra("single_object").replace("To edit", "Edited");
        // Feeds the edit screen's result back with the edited mingle wrapped under a result key;
        // the row title changes with no wait, so the board applies the result locally without
        // fetching again.
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("single_object", "{\"result\":" + edited + "}"));
        assertEquals("Edited", text(row(screen, 0), R.id.tv_title));

        int rows = screen.getMingles().size();
        // The mingle to delete is row 1; the confirm dialog must be accepted before anything is
        // sent.
        pick(screen, 1, "Delete");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> screen.getMingles().size() == rows - 1);
        assertEquals("Edited", screen.getMingles().get(0).getTitle());
        assertTrue(screen.getMingles().stream().noneMatch(row -> row.getTitle().equals("To delete")));
        synchronized (store) {
            // Deleting sets deletedAt on the stored mingle rather than removing it from the store.
            assertFalse(gone.deletedAt.isEmpty());
        }
    }

    @Test
    public void othersRowMenuReportsAddsToCalendarSharesAndRefusesWhenOverOrCanceled() {
        Store.User owner = Backend.account("menu-owner@example.com", "Mona", "Menu");
        Store.User me = Backend.account("menu@example.com", "Max", "Menu");
        Backend.mates(owner, me);
        // Created oldest first, so row 0 is the party, row 1 the canceled mingle and row 2 the
        // expired one.
        Store.Mingle over = mingle(owner, "Over", "2");
        Store.Mingle off = mingle(owner, "Off", "2");
        Store.Mingle party = mingle(owner, "Party", "2");
        synchronized (store) {
            over.endDate = "2020-01-01 18:00:00";
            off.deletedAt = Store.now();
        }
        TaltaRelActivity screen = open(me);
        assertEquals(List.of("Report", "Add to calendar", "Share"), menu(screen, 0));
        pick(screen, 0, "Report");
        // The report dialog appears only after its tags load, so the test waits until a dialog
        // with the tag view exists.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tag_view) != null);
        Dialog report = dialog();
        report.findViewById(R.id.tv_submit).performClick();
        // Submitting with no tag chosen only shows a toast and sends nothing.
        assertEquals(screen.getString(R.string.please_select_keyword), ShadowToast.getTextOfLatestToast());
        com.taltarel.custom.tagview.TagContainerLayout tags = report.findViewById(R.id.tag_view);
        assertEquals("Spam", tags.tags.get(0));
        // The second tag is chosen, and the report below carries type id 2 for it.
        tags.tagViews.get(1).performClick();
        ((TextView) report.findViewById(R.id.et_comment)).setText("Rude words");
        report.findViewById(R.id.tv_submit).performClick();
        Backend.await(() -> "Thank you, your report was sent.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        synchronized (store) {
            Store.Report sent = store.reports.get(store.reports.size() - 1);
            assertEquals(party, sent.mingle());
            assertEquals(me, sent.by());
            assertEquals("2", sent.typeId());
            assertEquals("Rude words", sent.comment());
        }

        pick(screen, 0, "Add to calendar");
        Intent calendar = next(screen);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Party", calendar.getStringExtra("title"));
        assertEquals("Main Square 1", calendar.getStringExtra("eventLocation"));
        // The event span is end minus begin: half past six minus ten o'clock is 8.5 h, that is
        // 30,600,000 ms; a mismatch would show a wrong time zone or a wrong parse of either time.
        assertEquals(8.5 * 3600_000, calendar.getLongExtra("endTime", 0) - calendar.getLongExtra("beginTime", 0), 0);

        pick(screen, 0, "Share");
        Dialog share = (Dialog) ShadowDialog.getLatestDialog();
        // A share target opens a chooser whose inner intent is aimed at that target's package and
        // carries the mingle as plain text.
        share.findViewById(R.id.ll_whatsapp).performClick();
        Intent chooser = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.share_mingle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Party"));

        // Canceled and expired rows open no menu; the board shows a snackbar saying why instead.
        assertEquals(List.of(), menu(screen, 1));
        assertEquals(screen.getString(R.string.this_mingle_was_canceled), snackbar(screen));
        assertEquals(List.of(), menu(screen, 2));
        assertEquals(screen.getString(R.string.this_mingle_expired), snackbar(screen));
    }

    @Test
    public void aVideoMingleIsSharedWithAFrameOfItsVideoOrWithItsTextWhenTheVideoCannotBeRead() {
        Store.User me = Backend.account("share-video@example.com", "Vic", "Video");
        Store.Mingle broken = mingle(me, "Broken clip", "0");
        Store.Mingle clip = mingle(me, "Clip", "0");
        synchronized (store) {
            broken.bannerType = clip.bannerType = "video";
            broken.banner = store.root + "/files/broken.mp4";
            clip.banner = store.root + "/files/clip.mp4";
        }
        // Robolectric's metadata retriever is told to give a 16 by 9 frame at time 1 for the clip
        // and to throw for the broken file, so both the frame path and the text fallback run.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.banner, new HashMap<>()), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.banner, new HashMap<>()), new IllegalArgumentException("unreadable"));
        TaltaRelActivity screen = open(me);
        pick(screen, 0, "Share");
        View whatsapp = ShadowDialog.getLatestDialog().findViewById(R.id.ll_whatsapp);
        // The share intent is read from the target's click listener before any click, because the
        // frame is attached to it in the background and the test waits for EXTRA_STREAM to appear.
        Intent share = (Intent) ((ShareTargetClickListener) shadowOf(whatsapp).getOnClickListener()).shareIntent;
        Backend.await(() -> share.hasExtra(Intent.EXTRA_STREAM));
        Uri frame = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must point at a frame file that was written and is not empty.
        assertTrue(new File(frame.getPath()).length() > 0);

        pick(screen, 1, "Share");
        // When the video cannot be read, clicking the target still sends a chooser, with the
        // mingle's text in place of a frame.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_whatsapp).performClick();
        Intent sent = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Broken clip"));
    }

    @Test
    public void drawerAndToolbarOpenTheirScreensAndTheReadLogClearsTheBadge() {
        Store.User me = Backend.account("drawer@example.com", "Dora", "Drawer");
        synchronized (store) {
            // Leaves one unseen notification for the viewer, which the toolbar badge should count
            // as 1.
            store.notify(me, Backend.account("drawer-friend@example.com", "Fred", "Friend"), Store.COMMENT, "Fred commented.", "1", false, null, "Hi");
        }
        TaltaRelActivity screen = open(me);
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        View header = screen.navigationView.getHeaderView(0);
        assertEquals("Dora Drawer", text(header, R.id.tv_name));
        assertEquals("drawer@example.com", text(header, R.id.tv_email));
        header.findViewById(R.id.ll_info).performClick();
        assertEquals(me.id, next(screen).getStringExtra("user_id"));
        // Each drawer item paired with the screen it must start; next pops one intent per item, so
        // an item that starts no screen or more than one screen throws off every check after it.
        Object[][] items = {{R.id.nav_mingle_board, TaltaRelActivity.class}, {R.id.nav_chat, RecentChatActivity.class},
                {R.id.nav_my_mates, BelnoNexActivity.class}, {R.id.nav_my_circles, MyCirclesActivity.class},
                {R.id.nav_circles_im_in, CirclesImInMatesActivity.class}, {R.id.nav_mingle_im_in, MingleImInActivity.class},
                {R.id.nav_manage_request, ManageRequestActivity.class}, {R.id.nav_settings, SettingsActivity.class},
                {R.id.nav_profile, ProfileActivity.class}};
        for (Object[] item : items) {
            screen.navigationView.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent opened = next(screen);
            assertEquals(((Class<?>) item[1]).getName(), opened.getComponent().getClassName());
        }

        shadowOf(screen).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), next(screen).getComponent().getClassName());
        TextView badge = screen.findViewById(R.id.tv_notification_count);
        // The badge is set by a load that may finish after the board opens, so the test waits for
        // it to become visible.
        Backend.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        ((View) badge.getParent()).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult log = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(NotificationLogActivity.class.getName(), log.intent.getComponent().getClassName());
        // Coming back from the log with RESULT_OK hides the badge even with no result data.
        shadowOf(screen).receiveResult(log.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void loadAppSetsTheBadgesOnEachDrawerOpenAndAForcedUpdateSendsToTheStore() {
        Store.User me = Backend.account("badges@example.com", "Bert", "Badge");
        Store.User mate = Backend.account("badges-mate@example.com", "Mia", "Mate");
        Store.User asker = Backend.account("badges-asker@example.com", "Ask", "Er");
        Backend.mates(me, mate);
        synchronized (store) {
            // The asker puts the viewer in a circle and sends a circle request, which should show
            // as 1 on the circles-I'm-in item.
            store.addCircleMate(asker, "3", me);
            store.notify(me, asker, Store.CIRCLE_REQUEST, "Ask Er put you in a circle.", "1", true, null, "");
            store.notify(me, mate, Store.COMMENT, "Mia commented.", "1", false, null, "Hi");
            // With two notifications and notificationsSeen at 1, the toolbar badge reads 1.
            me.notificationsSeen = 1;
        }
        TaltaRelActivity screen = open(me);
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        TextView badge = screen.findViewById(R.id.tv_notification_count);
        Backend.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals("1", navBadge(screen, R.id.nav_circles_im_in));
        assertEquals("", navBadge(screen, R.id.nav_my_circles));
        assertEquals("1", navBadge(screen, R.id.nav_my_mates));

        synchronized (store) {
            // Now the viewer puts the asker in a circle; the my-circles badge shows it only after
            // the drawer is opened again, because each drawer open reloads the counts.
            store.addCircleMate(me, "4", asker);
            // A newer latest version alone must not raise any dialog.
            store.latestAppVersion = 21;
        }
        screen.drawerLayout.closeDrawer(GravityCompat.START, false);
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        Backend.await(() -> navBadge(screen, R.id.nav_my_circles).equals("1"));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        synchronized (store) {
            // Raising the minimum version to the same value forces the update dialog on the next
            // drawer open.
            store.minAppVersion = 21;
        }
        try {
            screen.drawerLayout.closeDrawer(GravityCompat.START, false);
            screen.drawerLayout.openDrawer(GravityCompat.START, false);
            Backend.await(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog update = dialog();
            assertEquals(screen.getString(R.string.update_app), ((TextView) update.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button opens the app's store listing.
            assertEquals("market://details?id=com.taltarel", next(screen).getDataString());
        } finally {
            synchronized (store) {
                // Both versions go back in finally, so a failed assertion doesn't leave later
                // boards facing the forced update.
                store.minAppVersion = store.latestAppVersion = 20;
            }
        }
    }

    /**
     * Reads a drawer item's count from its action view; "" when hidden, and the view must be a
     * TextView.
     */
    static String navBadge(TaltaRelActivity screen, int item) {
        View count = screen.navigationView.getMenu().findItem(item).getActionView();
        return count.getVisibility() == View.VISIBLE ? ((TextView) count).getText().toString() : "";
    }

    @Test
    public void aLocationFixIsSentWhenLocationIsAllowed() {
        Store.User me = Backend.account("where@example.com", "Wes", "Where");
        Location fix = new Location("fused");
        fix.setLatitude(48.20817431234);
        fix.setLongitude(16.3738189);
        // The location client here reads its fix from this static field, which is cleared in
        // finally so other first starts get no fix.
        FusedLocationProviderClient.location = fix;
        try {
            // Location is asked for only on a first start, so this opens the board with firstStart
            // true.
            board(me, true);
            Backend.await(() -> {
                synchronized (store) {
                    return me.profile.containsKey("latitude");
                }
            });
            synchronized (store) {
                // The fix's latitude 48.20817431234 reaches the profile as 48.2081743, cut to
                // seven decimals.
                assertEquals("48.2081743", me.profile.get("latitude"));
                assertEquals("16.3738189", me.profile.get("longitude"));
            }
        } finally {
            FusedLocationProviderClient.location = null;
        }
    }

    @Test
    public void withoutAFirebaseUserTheBoardSignsInByRegisterTypeAndWritesTheCredentials() {
        // Each register type signs in to Firebase with a different credential; the account's last
        // name is set to the type so the credentials written for it can be told apart.
        String[] types = {"normal", "google", "facebook"};
        for (String type : types) {
            Store.User me = Backend.account("firebase-" + type + "@example.com", "Fire", type);
            synchronized (store) {
                me.registerType = type;
            }
            Backend.signedIn(me);
            // Stores a google and a facebook token for every account; the normal type signs in
            // without them.
            RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).edit()
                    .putString("google_token", "g-" + me.id).putString("facebook_token", "f-" + me.id).commit();
            // Signing out first means any current user after open must come from the board's own
            // sign-in.
            FirebaseAuth.getInstance().signOut();
            open(me);
            assertNotNull(type, FirebaseAuth.getInstance().getCurrentUser());
            Object[] credentials = new Object[1];
            // The credentials are read back through a value listener, and the looper is idled so
            // its callback runs before the assertion.
            FirebaseDatabase.getInstance().getReference().child("users").child(me.id).child("credentials")
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            credentials[0] = snapshot.child("last_name").getValue();
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(type, credentials[0]);
        }
        // A Facebook user with no stored token is not signed in with an empty credential.
        RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).edit().remove("facebook_token").commit();
        FirebaseAuth.getInstance().signOut();
        Store.User facebook;
        synchronized (store) {
            facebook = store.user("firebase-facebook@example.com");
        }
        open(facebook);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void theCoachMarkShowsOnceLetsTheDrawerOpenAScreenAndBackTwiceExits() {
        Store.User me = Backend.account("coach@example.com", "Cody", "Coach");
        // A first start shows the coach mark; one view holds its got-it text.
        TaltaRelActivity screen = board(me, true).get();
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.got_it), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // While it shows, the looper goes idle and a screen opened from the drawer comes up.
        screen.navigationView.getMenu().performIdentifierAction(R.id.nav_chat, 0);
        // The chat screen must reach RESUMED while the coach mark is up, so the coach mark must
        // not keep the main looper busy.
        ActivityController<RecentChatActivity> chats = Robolectric.buildActivity(RecentChatActivity.class, next(screen)).setup();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(androidx.lifecycle.Lifecycle.State.RESUMED, chats.get().getLifecycle().getCurrentState());
        // Dismissing it removes the coach mark's text, and a second first-start board shows none,
        // so it shows only once.
        found.get(0).performClick();
        found.clear();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.mingle_board_content), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());
        TaltaRelActivity again = board(me, true).get();
        again.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.mingle_board_content), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());

        again.drawerLayout.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes the drawer: no snackbar and no exit.
        again.onBackPressed();
        assertEquals("", snackbar(again));
        again.drawerLayout.closeDrawer(GravityCompat.START, false);
        again.onBackPressed();
        // The first back with the drawer closed only shows a snackbar; the second back within that
        // window finishes the activity.
        assertEquals(again.getString(R.string.double_tap_to_exit), snackbar(again));
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void signOutEndsTheSessionEverywhereAndOpensSignInAsANewTask() {
        Store.User me = Backend.account("bye@example.com", "Bea", "Bye");
        TaltaRelActivity screen = open(me);
        // Keeps the session token so the test can check the server drops it after sign-out.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).getString("token", "");
        // Sets a Facebook token so sign-out can be seen to clear it as well.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", me.id));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        screen.navigationView.getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        AlertDialog ask = dialog();
        assertEquals(screen.getString(R.string.sign_out_message), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent signIn = next(screen);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in screen starts as a new task that clears the old one, so back cannot return
        // to the board.
        assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).getString("token", ""));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        // The token leaves the server's token table later than the local state clears, so the test
        // waits for it.
        Backend.await(() -> {
            synchronized (store) {
                return !store.tokens.containsKey(token);
            }
        });
    }

    /**
     * The join label's text, or "" when the viewer can't join, as on the viewer's own row or a
     * canceled one.
     */
    static String visibleText(View row) {
        return row.findViewById(R.id.ll_im_in).getVisibility() == View.VISIBLE ? text(row, R.id.tv_im_in) : "";
    }
}
