/*
 * Robolectric tests that drive the mingle details screen against an in-process backend store. Each
 * test creates accounts, mingles and posts straight in the store, then opens the screen by intent
 * with the mingle's id and a list type. It waits until the screen has loaded, taps rows, header
 * buttons, dialogs and menus, and checks both what the screen shows and what the store now holds.
 * All helpers share the one static store, and every direct read or write of it from a test holds
 * the store's monitor. The row helper lays out a list tall enough that each row is bound, and the
 * text, name and menu helpers all read rows through it.
 */
package com.taltarel.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.google.gson.Gson;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.belnonex.BelnoNexActivityTest;
import com.taltarel.profile.ProfileActivity;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MingleDetailsActivityTest {

    /**
     * Taken once from Backend.start() and shared by every test, so each test creates its own
     * accounts with distinct email addresses and its own mingles.
     */
    static final Store store = Backend.start().store;

    /**
     * Appends a post to whichever list is passed (comments or announcements) under the store's
     * lock, and returns the Post so a test can later check its text in place.
     */
    static Store.Post post(List<Store.Post> posts, Store.User user, String text) {
        synchronized (store) {
            return store.addPost(posts, user, text);
        }
    }

    /** The details screen as a notification opens it: by the mingle's id and a list type. */
    static MingleDetailsActivity open(Store.User viewer, Store.Mingle mingle, String type) {
        // The viewer is signed in before the activity is built, so the screen loads the mingle as
        // that user.
        Backend.signedIn(viewer);
        // The intent carries only the id and the list type, so the screen has to fetch the mingle
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MingleDetailsActivity.class).putExtra("id", mingle.id).putExtra("type", type);
        MingleDetailsActivity screen = Robolectric.buildActivity(MingleDetailsActivity.class, intent).setup().get();
        // setup() returns once the activity is resumed, but the mingle and its list arrive later,
        // so this polls until both are present.
        await(screen);
        return screen;
    }

    /** Waits until the mingle is there and its list has loaded. */
    static void await(MingleDetailsActivity screen) {
        // Both conditions are needed: a non-empty mingles list means the mingle itself was
        // fetched, and isReady() covers the list of the chosen type.
        Backend.await(() -> !screen.mingles.isEmpty() && screen.isReady());
    }

    /** Row i of the list (or of the header), laid out with every row on screen. */
    public static View row(Activity screen, int list, int i) {
        // Runs pending main-thread work so that adapter updates already posted are applied before
        // the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView view = screen.findViewById(list);
        // Uses a fixed 1080 by 60000 pixel size so every row in these tests gets a bound view
        // holder; a row that fell outside this height would have no holder and itemView would
        // fail.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 60000);
        return view.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Whether the input row (not the header's comment counter, which has the same id) shows. */
    static int input(MingleDetailsActivity screen) {
        // Returns the parent's visibility constant (VISIBLE or GONE in these tests), not a
        // boolean.
        return ((View) screen.findViewById(R.id.et_comments).getParent()).getVisibility();
    }

    static View header(MingleDetailsActivity screen) {
        return row(screen, R.id.rv_mingle, 0);
    }

    static List<String> names(MingleDetailsActivity screen) {
        List<String> names = new ArrayList<>();
        // The row count comes from the screen's comments model rather than the adapter, and each
        // call to row lays the list out again.
        for (int i = 0; i < screen.comments.size(); i++) names.add(TaltaRelActivityTest.text(row(screen, R.id.recycler_view, i), R.id.tv_name));
        return names;
    }

    static List<String> texts(MingleDetailsActivity screen) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < screen.comments.size(); i++) texts.add(TaltaRelActivityTest.text(row(screen, R.id.recycler_view, i), R.id.tv_description));
        return texts;
    }

    /** Taps row i and returns the options its menu offers. */
    static List<String> options(MingleDetailsActivity screen, int i) {
        // Tapping a row's main area opens a list dialog, and its items are read back as their
        // toString labels.
        row(screen, R.id.recycler_view, i).findViewById(R.id.ll_main).performClick();
        ListView list = TaltaRelActivityTest.dialog().getListView();
        List<String> options = new ArrayList<>();
        for (int at = 0; at < list.getAdapter().getCount(); at++) options.add(list.getAdapter().getItem(at).toString());
        return options;
    }

    static void choose(MingleDetailsActivity screen, int i, String option) {
        // Reopens the row's menu through options() to find the option by its label, so the option
        // must be one the menu offers.
        int at = options(screen, i).indexOf(option);
        ListView list = TaltaRelActivityTest.dialog().getListView();
        // Clicks the item by its position, passing the same value as its id.
        list.performItemClick(list.getChildAt(at), at, at);
        // Lets the click's posted work (clipboard, edit or delete dialogs) run before the test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void onAPhoneAllCommentsComeByScrollingToTheEnd() {
        Store.User me = Backend.account("paged-comments@example.com", "Pam", "Paged");
        Store.Mingle mingle = TaltaRelActivityTest.mingle(me, "Talkative", "1");
        for (int i = 1; i <= 12; i++) post(mingle.comments, me, "Comment " + i);
        MingleDetailsActivity screen = open(me, mingle, "is_comments");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Scrolls until all 12 are loaded and the list cannot move further down; 12 distinct texts
        // then show no comment was repeated across pages.
        BelnoNexActivityTest.scrollUntil(list, () -> screen.comments.size() == 12 && !list.canScrollVertically(1));
        assertEquals(12, new HashSet<>(texts(screen)).size());
        assertEquals(12, screen.comments.size());
    }

    @Test
    public void loadsTheMingleByIdAndSwitchesBetweenItsLists() {
        Store.User owner = Backend.account("details-owner@example.com", "Dora", "Host");
        Store.User me = Backend.account("details@example.com", "Dan", "Viewer");
        Store.User guest = Backend.account("details-guest@example.com", "Gus", "Guest");
        Store.Mingle mingle = TaltaRelActivityTest.mingle(owner, "Picnic", "1");
        // Odd numbers are posted by the owner and even ones by the guest, so the newest, Comment
        // 12, is the guest's.
        for (int i = 1; i <= 12; i++) post(mingle.comments, i % 2 == 0 ? guest : owner, "Comment " + i);
        post(mingle.announcements, owner, "Bring a blanket");
        synchronized (store) {
            store.participate(mingle, guest, "1");
            // Only the guest later appears in the participants list, not the viewer, whose
            // participation uses the other value.
            store.participate(mingle, me, "0");
        }
        MingleDetailsActivity screen = open(me, mingle, "comment");
        assertEquals("Picnic", TaltaRelActivityTest.text(header(screen), R.id.tv_title));
        // The first page holds the 10 newest of the 12 comments, newest first: Comment 12 at index
        // 0 down to Comment 3 at index 9.
        assertEquals(10, screen.comments.size());
        assertEquals("Comment 12", texts(screen).get(0));
        assertEquals("Gus Guest", names(screen).get(0));
        assertEquals("Comment 3", texts(screen).get(9));
        assertEquals(View.VISIBLE, input(screen));
        assertEquals(screen.getString(R.string.write_comments), ((EditText) screen.findViewById(R.id.et_comments)).getHint().toString());
        // Near the end of the list the next page comes.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // A 400-pixel-tall list is short enough to scroll, unlike the tall layout that row() uses.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // Scrolls 20 pixels at a time for at most 200 steps (4000 pixels), stopping as soon as the
        // page count changes.
        for (int step = 0; step < 200 && screen.comments.size() == 10; step++) {
            list.scrollBy(0, 20);
        }
        // The second page brings the last two, Comment 2 and Comment 1, so the oldest lands at
        // index 11.
        Backend.await(() -> screen.comments.size() == 12 && screen.isReady());
        assertEquals("Comment 1", screen.comments.get(11).getText());

        header(screen).findViewById(R.id.ll_announcements).performClick();
        await(screen);
        assertEquals(List.of("Bring a blanket"), texts(screen));
        // A viewer who is not the owner gets no input row on the announcements list.
        assertEquals(View.GONE, input(screen));

        header(screen).findViewById(R.id.ll_participate).performClick();
        await(screen);
        assertEquals(List.of("Gus Guest"), names(screen));
        assertEquals(View.GONE, input(screen));
        // Tapping a participant's picture starts the profile screen for that user's id.
        row(screen, R.id.recycler_view, 0).findViewById(R.id.img_profile).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(guest.id, profile.getStringExtra("user_id"));

        // An owner's empty announcements say who may write them, and the owner gets the input.
        Store.Mingle quiet = TaltaRelActivityTest.mingle(owner, "Quiet", "1");
        MingleDetailsActivity mine = open(owner, quiet, "announcement");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_no_data).getVisibility());
        // The empty-list message is read from inside the coordinator layout.
        assertEquals(mine.getString(R.string.only_owner_announcement), TaltaRelActivityTest.text(mine.findViewById(R.id.coordinator_layout), R.id.tv_no_data));
        assertEquals(View.VISIBLE, input(mine));

        // A mingle the viewer may not see says so.
        Store.Mingle hidden = TaltaRelActivityTest.mingle(owner, "Private", "0");
        Backend.signedIn(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MingleDetailsActivity.class).putExtra("id", hidden.id);
        // Built directly rather than through open(), whose wait for a loaded mingle would never
        // end here.
        MingleDetailsActivity none = Robolectric.buildActivity(MingleDetailsActivity.class, intent).setup().get();
        Backend.await(() -> !TaltaRelActivityTest.snackbar(none).isEmpty());
        assertEquals("There is no such mingle.", TaltaRelActivityTest.snackbar(none));
        assertTrue(none.mingles.isEmpty());
    }

    @Test
    public void postsCommentsAndTheOwnersAnnouncementsOnTop() {
        Store.User owner = Backend.account("post-owner@example.com", "Paula", "Host");
        Store.User me = Backend.account("post@example.com", "Pete", "Poster");
        Store.User guest = Backend.account("post-guest@example.com", "Gina", "Guest");
        Store.Mingle mingle = TaltaRelActivityTest.mingle(owner, "Quiz night", "1");
        post(mingle.comments, guest, "First!");
        synchronized (store) {
            store.participate(mingle, guest, "1");
        }
        MingleDetailsActivity screen = open(me, mingle, "is_comments");
        EditText input = screen.findViewById(R.id.et_comments);
        // Whitespace alone is rejected with a snackbar, and nothing is posted.
        input.setText("   ");
        screen.findViewById(R.id.img_send).performClick();
        assertEquals(screen.getString(R.string.please_enter_comments), TaltaRelActivityTest.snackbar(screen));

        input.setText("Count me in");
        screen.findViewById(R.id.img_send).performClick();
        // The new comment shows first on screen, while the store appends it after the existing
        // one, so it sits at index 1.
        Backend.await(() -> screen.comments.size() == 2);
        assertEquals(List.of("Count me in", "First!"), texts(screen));
        // After sending, the input is cleared and the header count rises from 1 to 2.
        assertEquals("", input.getText().toString());
        assertEquals("2", TaltaRelActivityTest.text(header(screen), R.id.tv_total_comments));
        synchronized (store) {
            assertEquals("Count me in", mingle.comments.get(1).text);
            // The newest notification goes to the mingle's owner as a comment on this mingle,
            // carrying the comment's text.
            Store.Notification told = store.notifications.get(store.notifications.size() - 1);
            assertEquals(owner, told.to());
            assertEquals(Store.COMMENT, told.type());
            assertEquals(mingle.id, told.actionId());
            assertEquals("Count me in", told.comment());
        }

        MingleDetailsActivity owners = open(owner, mingle, "is_announcements");
        EditText announcement = owners.findViewById(R.id.et_comments);
        // Sending with the field left untouched gives the announcement-specific prompt.
        owners.findViewById(R.id.img_send).performClick();
        assertEquals(owners.getString(R.string.please_enter_announcements), TaltaRelActivityTest.snackbar(owners));
        announcement.setText("Starts at eight");
        owners.findViewById(R.id.img_send).performClick();
        Backend.await(() -> owners.comments.size() == 1);
        assertEquals(List.of("Starts at eight"), texts(owners));
        assertEquals("1", TaltaRelActivityTest.text(header(owners), R.id.tv_total_announcements));
        synchronized (store) {
            Store.Notification told = store.notifications.get(store.notifications.size() - 1);
            assertEquals(guest, told.to());
            assertEquals(Store.ANNOUNCEMENT, told.type());
            // Only one announcement notification exists for this mingle, addressed to the guest
            // participant.
            assertEquals(1, store.notifications.stream().filter(row -> row.type().equals(Store.ANNOUNCEMENT) && row.mingle() == mingle).count());
        }
    }

    @Test
    public void rowMenusCopyEditAndDeleteByRole() {
        Store.User owner = Backend.account("menu-owner@example.com", "Mona", "Host");
        Store.User me = Backend.account("menu@example.com", "Max", "Menu");
        Store.User guest = Backend.account("menu-guest@example.com", "Gil", "Guest");
        Store.Mingle mingle = TaltaRelActivityTest.mingle(owner, "Book club", "1");
        post(mingle.comments, guest, "Which book?");
        // The trailing spaces are kept in the store; the copied text and the edit field both come
        // out as "Dune".
        Store.Post mine = post(mingle.comments, me, "Dune  ");
        MingleDetailsActivity screen = open(me, mingle, "is_comments");
        String copy = screen.getString(R.string.copy), edit = screen.getString(R.string.edit), delete = screen.getString(R.string.delete),
                cancel = screen.getString(R.string.cancel);
        // Rows are newest first, so row 0 is the viewer's own comment and row 1 the guest's; on
        // another user's comment the viewer gets only copy and cancel.
        assertEquals(List.of(copy, cancel), options(screen, 1));
        assertEquals(List.of(copy, edit, delete, cancel), options(screen, 0));
        choose(screen, 0, copy);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Dune", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(screen, 0, edit);
        AlertDialog dialog = TaltaRelActivityTest.dialog();
        EditText text = dialog.findViewById(R.id.et_comments);
        assertEquals("Dune", text.getText().toString().trim());
        text.setText(" ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A blank edit is reported with a toast, not a snackbar, and the dialog is submitted again
        // afterwards.
        assertEquals(screen.getString(R.string.please_enter_comments), ShadowToast.getTextOfLatestToast());
        text.setText("Dune Messiah");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The edit changes the same Post object that post() returned, as the check of mine.text
        // below shows.
        Backend.await(() -> "Dune Messiah".equals(screen.comments.get(0).getText()));
        assertEquals("Dune Messiah", texts(screen).get(0));
        synchronized (store) {
            assertEquals("Dune Messiah", mine.text);
        }

        choose(screen, 0, delete);
        // Delete asks for confirmation first, and the header count drops back to 1.
        TaltaRelActivityTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> screen.comments.size() == 1);
        assertEquals(List.of("Which book?"), texts(screen));
        assertEquals("1", TaltaRelActivityTest.text(header(screen), R.id.tv_total_comments));
        synchronized (store) {
            assertEquals(1, mingle.comments.size());
        }

        // The mingle's owner may delete others' comments, but not edit them.
        MingleDetailsActivity owners = open(owner, mingle, "is_comments");
        // On the guest's comment the owner is offered delete but not edit.
        assertEquals(List.of(copy, delete, cancel), options(owners, 0));
        choose(owners, 0, delete);
        TaltaRelActivityTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> owners.comments.isEmpty());
        synchronized (store) {
            assertTrue(mingle.comments.isEmpty());
        }
    }

    @Test
    public void imInEditAndBackKeepTheMingleInStep() {
        Store.User owner = Backend.account("step-owner@example.com", "Sue", "Host");
        Store.User me = Backend.account("step@example.com", "Sam", "Step");
        // The two users are made mates before the mingle is created with the value "2".
        Backend.mates(owner, me);
        Store.Mingle mingle = TaltaRelActivityTest.mingle(owner, "Hike", "2");
        MingleDetailsActivity screen = open(me, mingle, "participants");
        assertTrue(screen.comments.isEmpty());
        header(screen).findViewById(R.id.ll_im_in).performClick();
        Backend.await(() -> screen.comments.size() == 1);
        assertEquals(List.of("Sam Step"), names(screen));
        // Joining leaves a dialog open; its negative button is pressed before the second tap,
        // which removes the participation again.
        TaltaRelActivityTest.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        header(screen).findViewById(R.id.ll_im_in).performClick();
        Backend.await(() -> screen.comments.isEmpty());
        synchronized (store) {
            assertTrue(mingle.participations.isEmpty());
        }

        MingleDetailsActivity owners = open(owner, mingle, "is_comments");
        header(owners).findViewById(R.id.img_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The header menu is a popup window, and its ListView is found inside the latest popup's
        // content.
        ListView menu = TaltaRelActivityTest.findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        int at = 0;
        while (!menu.getAdapter().getItem(at).toString().equals(owners.getString(R.string.edit))) at++;
        menu.performItemClick(null, at, menu.getAdapter().getItemId(at));
        ShadowActivity.IntentForResult create = shadowOf(owners).getNextStartedActivityForResult();
        assertEquals(CreateMingleActivity.class.getName(), create.intent.getComponent().getClassName());
        assertTrue(create.intent.getStringExtra("single_object").contains("\"title\":\"Hike\""));
        // The edited mingle is made by serializing the screen's own copy with Gson and changing
        // only its title.
        String edited = new Gson().toJson(owners.mingles.get(0)).replace("\"title\":\"Hike\"", "\"title\":\"Hike up\"");
        // The result is wrapped in a status and result envelope, and the header then shows the new
        // title.
        shadowOf(owners).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("single_object", "{\"status\":\"200\",\"result\":" + edited + "}"));
        assertEquals("Hike up", TaltaRelActivityTest.text(header(owners), R.id.tv_title));

        // Back finishes with RESULT_OK and hands the updated mingle back as JSON under the same
        // single_object extra.
        owners.onBackPressed();
        assertTrue(owners.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(owners).getResultCode());
        assertTrue(shadowOf(owners).getResultIntent().getStringExtra("single_object").contains("\"title\":\"Hike up\""));
    }
}
