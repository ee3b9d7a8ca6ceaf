/*
 * Holds the settings tests and the helpers the other settings tests import. The helpers find views
 * by id or text, read a snackbar and wait for it to go, wait for the next alert dialog, tap list
 * rows with touch events and fill dialog fields. Each test signs a user in and opens the screen,
 * then drives one row's flow. It checks the started intent, the snackbar text and the stored
 * state, reading the store while holding its monitor. Each test makes its own account with a
 * distinct e-mail address, so lookups by user or address stay unambiguous.
 */
package com.taltarel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.google.firebase.auth.FirebaseAuth;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.activities.SignInActivity;
import com.taltarel.profile.ProfileActivity;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The app's preferences file, opened with mode 0 (MODE_PRIVATE); tests read keys such as
     * "token", "is_password_set" and the "p_"/"n_" settings from it.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0);
    }

    /**
     * Runs the read while holding the store's monitor, so it never sees a state half-changed by
     * other code synchronizing on the same object. It returns whatever the supplier gives.
     */
    static <T> T stored(java.util.function.Supplier<T> read) {
        synchronized (Backend.start().store) {
            return read.get();
        }
    }

    /** Waits for a snackbar on the screen, returns its text, then lets it time out and go. */
    static String snackbar(Activity screen) {
        View root = screen.findViewById(R.id.coordinator_layout);
        Backend.await(() -> find(root, com.google.android.material.R.id.snackbar_text, null) != null);
        String text = ((TextView) find(root, com.google.android.material.R.id.snackbar_text, null)).getText().toString();
        // Advancing the main looper's clock past the snackbar's duration removes it; otherwise the
        // next call would find this snackbar again and return stale text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return text;
    }

    /** The first view under root with that id (0: any) and, when given, that text. */
    static View find(View root, int id, String text) {
        // Depth-first and pre-order: the root is tested before its children, and the first match
        // wins. A text filter needs a TextView (buttons qualify) whose text equals it exactly;
        // with id 0 and null text, the root itself always matches.
        if ((id == 0 || root.getId() == id) && (text == null || root instanceof TextView && ((TextView) root).getText().toString().equals(text))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for an alert dialog other than the one given and returns it. */
    static AlertDialog dialogAfter(Dialog before) {
        // Compares by identity against before; with null, any showing AlertDialog qualifies. The
        // isShowing check keeps a dismissed dialog from counting.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog's standard message view; a dialog without a message makes this throw a
     * NullPointerException.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the list's row at that position, as a finger does. */
    public static void tap(RecyclerView list, int position) {
        // Scrolling and idling give the row a laid-out view. Position -1, or a row that is still
        // not laid out, leaves row null and the next lines throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // Centre of the row in the list's coordinates, since getLeft and getTop are relative to
        // the parent; a row at top 120 with height 60 is hit at y 150.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart read as a short tap. The idle afterwards
        // runs whatever the touch posted to the main looper.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SettingsActivity settings(Store.User user) {
        Backend.signedIn(user);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static String[] rows(SettingsActivity screen) {
        // Titles in the order getSettingsItems holds them; tests compare against this order and
        // use it as adapter positions.
        return screen.getSettingsItems().stream().map(row -> row.getTitle()).toArray(String[]::new);
    }

    static void tapRow(SettingsActivity screen, int title) {
        // Relies on the list showing items in getSettingsItems order. A missing title gives index
        // -1, and tap then fails.
        tap(screen.findViewById(R.id.recycler_view), java.util.Arrays.asList(rows(screen)).indexOf(screen.getString(title)));
    }

    /** Types the texts into the fields of the dialog and taps its "Submit". */
    static void submit(AlertDialog dialog, int[] fields, String... texts) {
        // Fields and texts pair by index, and a texts array shorter than fields throws. Text is
        // replaced, not appended, so a test can resubmit the same dialog with new values.
        for (int i = 0; i < fields.length; i++) ((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Native graphics mode makes Robolectric decode bitmaps for real, so getPixel returns the
     * loaded image's pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerShowsTheStoredProfileAndOpensItRowsAsTheCodeBuildsThem() {
        Store.User user = Backend.account("settings.header@example.com", "Ann", "Lee");
        synchronized (Backend.start().store) {
            // The picture is the first interest's image address, and accountVerified "1" must make
            // the verified badge visible.
            user.profile.put("profile_picture", Backend.start().store.interests.get(0).image());
            user.accountVerified = "1";
        }
        SettingsActivity screen = settings(user);
        assertEquals("Ann Lee", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(user.email, ((TextView) screen.findViewById(R.id.tv_email)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_verified).getVisibility());
        ImageView photo = screen.findViewById(R.id.img_profile);
        // The image loads asynchronously, so the test waits until the decoded bitmap has the
        // expected pixel at (20, 20).
        Backend.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(20, 20) == 0xFFE53935);
        int[] titles = {R.string.change_password, R.string.privacy_settings, R.string.notification_settings, R.string.refer_mate,
                R.string.rate_our_app, R.string.feedback, R.string.feature_request, R.string.account_verification,
                R.string.terms_of_service, R.string.privacy_policy, R.string.delete_account};
        String[] expected = java.util.Arrays.stream(titles).mapToObj(screen::getString).toArray(String[]::new);
        // With a password set, the first row is change_password, and the whole order of the eleven
        // rows is fixed.
        org.junit.Assert.assertArrayEquals(expected, rows(screen));

        ((View) photo.getParent()).performClick();
        // Clicking the photo's parent must start ProfileActivity for this user's id; the intent is
        // read, not launched.
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(user.id, profile.getStringExtra("user_id"));
    }

    @Test
    public void changePasswordChecksTheFieldsThenTheServerKeepsTheNewOne() {
        Store.User user = Backend.account("settings.change@example.com", "Ann", "Lee");
        SettingsActivity screen = settings(user);
        tapRow(screen, R.string.change_password);
        AlertDialog dialog = dialogAfter(null);
        int[] fields = {R.id.et_old_password, R.id.et_new_password, R.id.et_confirm_password};
        // Each row holds the expected message, then the old, new and confirm texts. In order, the
        // rows show which check fires first: missing old, missing new, too short ("abc1"), failing
        // the password rule ("abcdefgh"), missing confirm, then a mismatch.
        Object[][] steps = {
                {R.string.please_enter_old_password, "", "", ""},
                {R.string.please_enter_new_password, "Secret123", "", ""},
                {R.string.please_enter_password_minimum, "Secret123", "abc1", ""},
                {R.string.password_validation, "Secret123", "abcdefgh", ""},
                {R.string.please_enter_confirm_password, "Secret123", "Better456", ""},
                {R.string.password_should_be_same, "Secret123", "Better456", "Better457"}};
        for (Object[] step : steps) {
            submit(dialog, fields, (String) step[1], (String) step[2], (String) step[3]);
            assertEquals(screen.getString((Integer) step[0]), snackbar(screen));
        }
        // These texts pass every check in the table. A wrong old password is still refused, and
        // the dialog stays open for another try.
        submit(dialog, fields, "Wrong1234", "Better456", "Better456");
        assertEquals("The old password is not correct.", snackbar(screen));
        assertTrue(dialog.isShowing());

        submit(dialog, fields, "Secret123", "Better456", "Better456");
        assertEquals("Your password was changed.", snackbar(screen));
        assertFalse(dialog.isShowing());
        assertEquals("Better456", stored(() -> user.password));
    }

    @Test
    public void aSocialAccountSetsItsPasswordThenTheRowChanges() {
        Store.User user = Backend.account("settings.set@example.com", "Ann", "Lee");
        // An empty password together with a social register type is what turns the first row into
        // set_password.
        synchronized (Backend.start().store) {
            user.password = "";
            user.registerType = "google";
        }
        SettingsActivity screen = settings(user);
        assertEquals(screen.getString(R.string.set_password), rows(screen)[0]);
        tapRow(screen, R.string.set_password);
        AlertDialog dialog = dialogAfter(null);
        int[] fields = {R.id.et_password, R.id.et_confirm_password};
        submit(dialog, fields, "Chosen789", "Chosen788");
        assertEquals(screen.getString(R.string.password_should_be_same), snackbar(screen));
        submit(dialog, fields, "Chosen789", "Chosen789");
        assertEquals("Your password was set.", snackbar(screen));
        assertEquals("Chosen789", stored(() -> user.password));
        // After the set succeeds, preferences record "Y" and the rows are rebuilt, so the first
        // row becomes change_password.
        assertEquals("Y", prefs().getString("is_password_set", ""));
        assertEquals(screen.getString(R.string.change_password), rows(screen)[0]);
    }

    @Test
    public void referRateAndFeedback() {
        Store.User user = Backend.account("settings.refer@example.com", "Ann", "Lee");
        SettingsActivity screen = settings(user);
        tapRow(screen, R.string.refer_mate);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the hey_check_out string followed directly by the package name.
        assertEquals(screen.getString(R.string.hey_check_out) + "com.taltarel", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.taltarel"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.taltarel"));
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves, which lets the test control which link the app can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // Only the web link resolves so far, so the app falls back to the Play Store page in a
        // browser.
        tapRow(screen, R.string.rate_our_app);
        assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, browser);
        // Once the market link resolves too, the app opens it instead.
        tapRow(screen, R.string.rate_our_app);
        assertEquals(store.getData(), shadowOf(screen).getNextStartedActivity().getData());

        tapRow(screen, R.string.feedback);
        AlertDialog dialog = dialogAfter(null);
        // A blank feedback is refused just like an empty one.
        submit(dialog, new int[]{R.id.et_feedback}, " ");
        assertEquals(screen.getString(R.string.please_enter_your_feedback), snackbar(screen));
        submit(dialog, new int[]{R.id.et_feedback}, "More circles, please.");
        assertEquals("Thank you for your feedback.", snackbar(screen));
        assertFalse(dialog.isShowing());
        // The stored row is matched by object identity with the signed-in User.
        assertEquals("More circles, please.", stored(() -> Backend.start().store.feedback.stream()
                .filter(row -> row.user() == user).findFirst().get().text()));
    }

    @Test
    public void legalPagesShowTheServersPages() {
        SettingsActivity screen = settings(Backend.account("settings.legal@example.com", "Ann", "Lee"));
        int[] titles = {R.string.terms_of_service, R.string.privacy_policy};
        String[] pages = {"terms_of_use", "privacy_policy"};
        // Each legal row starts CmsActivity with "page_name"; the activity is then built from that
        // same intent to check the page it loads.
        for (int i = 0; i < 2; i++) {
            tapRow(screen, titles[i]);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            String name = pages[i];
            assertEquals(name, intent.getStringExtra("page_name"));
            CmsActivity cms = Robolectric.buildActivity(CmsActivity.class, intent).setup().get();
            WebView page = cms.findViewById(R.id.web_view);
            Backend.await(() -> shadowOf(page).getLastLoadData() != null);
            // The WebView receives the page Base64-encoded, so it is decoded with flags 0
            // (DEFAULT) and must equal the store's cms entry.
            String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, 0), StandardCharsets.UTF_8);
            assertEquals(stored(() -> Backend.start().store.cms.get(name)), html);
            assertEquals(screen.getString(titles[i]), ((TextView) cms.findViewById(R.id.tv_title)).getText().toString());
        }
    }

    @Test
    public void deleteAccountAsksTheMailedCodeThenForgetsTheAccountEverywhere() {
        Store.User user = Backend.account("settings.delete@example.com", "Ann", "Lee");
        // A Firebase account with the same e-mail lets the end of the test check that it is
        // removed there too.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(user.email, "Secret123");
        SettingsActivity screen = settings(user);
        // The token is saved before deleting so the end can check it is gone from the store and
        // from preferences.
        String token = prefs().getString("token", "");
        tapRow(screen, R.string.delete_account);
        AlertDialog sure = dialogAfter(null);
        assertEquals(screen.getString(R.string.delete_account_message), message(sure));
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two confirmations come in a row; dialogAfter(sure) waits for a dialog other than the
        // first.
        AlertDialog confirm = dialogAfter(sure);
        assertEquals(screen.getString(R.string.delete_account_message_confirm), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog otp = dialogAfter(confirm);
        String mail = stored(() -> Backend.start().store.mails.get(Backend.start().store.mails.size() - 1).text());
        // Keeps the six digits after "is " and before a period; replaceAll leaves the text
        // unchanged if nothing matches.
        String code = mail.replaceAll(".*is (\\d{6})\\..*", "$1");
        submit(otp, new int[]{R.id.et_otp}, "");
        assertEquals(screen.getString(R.string.please_enter_otp), snackbar(screen));
        // Any six digits other than the mailed code: "000000", or "111111" when the code happens
        // to be "000000".
        submit(otp, new int[]{R.id.et_otp}, code.equals("000000") ? "111111" : "000000");
        assertEquals(screen.getString(R.string.otp_not_match), snackbar(screen));
        // A wrong code must leave the account in place.
        assertTrue(stored(() -> Backend.start().store.users.containsValue(user)));

        submit(otp, new int[]{R.id.et_otp}, code);
        // Deletion finishes asynchronously; the started SignInActivity marks its end.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(user.email, "Secret123").isSuccessful());
        // The account must be gone from the store by e-mail, its session token must be gone, and
        // the saved token must be cleared.
        assertNull(stored(() -> Backend.start().store.user(user.email)));
        assertFalse(stored(() -> Backend.start().store.tokens.containsKey(token)));
        assertEquals("", prefs().getString("token", ""));
    }
}
