/*
 * Tests the sign-up form: its field checks, registration through the server, and the terms and
 * privacy links. Validation is driven by repeated taps on the sign-up button, each followed by
 * fixing the field the last snackbar complained about. A full registration is started from the
 * sign-in screen for a result, so the test can check that closing the confirmation dialog hands
 * the e-mail and password back to that screen. Pages opened from the links are compared with the
 * store's CMS text. Snackbars are found by searching the view tree and are then left to time out,
 * so one message never hides the next.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.settings.CmsActivity;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /** Waits for a snackbar under root, returns its text, then lets it time out and go. */
    static String snackbar(View root) {
        Backend.await(() -> snackbarText(root) != null);
        String text = snackbarText(root).getText().toString();
        // Advancing the main looper by ten seconds means the next call waits for a new snackbar
        // instead of reading this one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return text;
    }

    private static TextView snackbarText(View view) {
        // Depth-first search: the first view carrying the snackbar text id wins, and the result is
        // null when there is none.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = snackbarText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A valid form: names, e-mail, password and its confirmation, gender, terms ticked. */
    private static SignUpActivity filledIn(Intent intent, String email) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // Names are typed in lower case; the registration test expects them back capitalised in
        // the stored profile.
        signUp.etFirstName.setText("ann");
        signUp.etLastName.setText("lee");
        signUp.etEmail.setText(email);
        signUp.etPassword.setText("secret123");
        signUp.etConfirmPassword.setText("secret123");
        signUp.findViewById(R.id.rb_female).performClick();
        signUp.cbTc.setChecked(true);
        return signUp;
    }

    @Test
    public void eachFieldIsCheckedInTurn() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The coordinator layout hosts the snackbars, so the search starts there.
        View root = signUp.coordinatorLayout;
        // Each step gives the message the next tap must show, then the field and value that get
        // past that check.
        Object[][] steps = {
                {R.string.please_enter_first_name, signUp.etFirstName, "ann"},
                {R.string.please_enter_last_name, signUp.etLastName, "lee"},
                {R.string.please_enter_valid_email, signUp.etEmail, "ann.lee@example.org"},
                {R.string.please_enter_password, signUp.etPassword, " abc123 "},
                {R.string.please_enter_password_minimum, signUp.etPassword, "abcdefgh"},
                {R.string.password_validation, signUp.etPassword, "abcdefg1"},
                {R.string.please_enter_confirm_password, signUp.etConfirmPassword, "abcdefg2"},
                {R.string.password_should_be_same, signUp.etConfirmPassword, "abcdefg1"}};
        // Only the first failing check is reported per tap. " abc123 " has eight characters yet
        // still draws the minimum-length message, so surrounding spaces are not counted.
        // "abcdefgh" is long enough but lacks a digit, and "abcdefg1" passes.
        for (Object[] step : steps) {
            signUp.btnSignUp.performClick();
            assertEquals(signUp.getString((Integer) step[0]), snackbar(root));
            ((TextView) step[1]).setText((String) step[2]);
        }
        // With every text field valid, gender and then the terms checkbox are the remaining
        // checks.
        signUp.btnSignUp.performClick();
        assertEquals(signUp.getString(R.string.please_select_gender), snackbar(root));
        signUp.findViewById(R.id.rb_male).performClick();
        signUp.btnSignUp.performClick();
        assertEquals(signUp.getString(R.string.please_accept_condition), snackbar(root));
    }

    @Test
    public void registerKeepsTheAccountAndSignInGetsEmailAndPasswordBack() {
        Store store = Backend.start().store;
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The sign-up screen is opened for a result, which carries the credentials back to
        // sign-in.
        signIn.tvNotAccount.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), forResult.intent.getComponent().getClassName());

        SignUpActivity signUp = filledIn(forResult.intent, "ann.signup@example.org");
        signUp.btnSignUp.performClick();
        // Success is reported in a dialog once the server has answered.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your account was created. A verification link was sent to ann.signup@example.org.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        synchronized (store) {
            Store.User user = store.user("ann.signup@example.org");
            assertEquals("Ann", user.profile.get("first_name"));
            assertEquals("Female", user.profile.get("gender"));
            // The password is stored as typed, and the new account starts unverified.
            assertEquals("secret123", user.password);
            assertFalse(user.verified);
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's main-thread work finish before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signUp.isFinishing());
        // The sign-up result is passed to the sign-in screen by hand, and sign-in must then
        // prefill both fields from it.
        shadowOf(signIn).receiveResult(forResult.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertEquals("ann.signup@example.org", signIn.etEmail.getText().toString());
        assertEquals("secret123", signIn.etPassword.getText().toString());
    }

    @Test
    public void aTakenEmailGetsTheServersMessageAndTheScreenStays() throws IOException {
        // An unverified account is enough to make the e-mail taken.
        SignInActivityTest.account("ann.taken@example.org", false);
        SignUpActivity signUp = filledIn(new Intent(), "ann.taken@example.org");
        signUp.btnSignUp.performClick();
        // The server's own message is shown as given.
        assertEquals("The e-mail address ann.taken@example.org is already registered.", snackbar(signUp.coordinatorLayout));
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void termsAndPrivacyLinksShowTheServersPages() {
        Store store = Backend.start().store;
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Spanned text = (Spanned) signUp.tvTc.getText();
        // The terms text holds exactly two links.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            String label = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            // A link whose text is the terms-of-service string opens "terms_of_use"; any other
            // link opens "privacy_policy".
            String page = label.equals(signUp.getString(R.string.terms_of_service)) ? "terms_of_use" : "privacy_policy";
            link.onClick(signUp.tvTc);
            Intent intent = shadowOf(signUp).getNextStartedActivity();
            assertEquals(CmsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(page, intent.getStringExtra("page_name"));

            CmsActivity cms = Robolectric.buildActivity(CmsActivity.class, intent).setup().get();
            WebView webView = cms.findViewById(R.id.web_view);
            // The page is fetched from the server, so its load is awaited; the WebView receives it
            // Base64-encoded.
            Backend.await(() -> shadowOf(webView).getLastLoadData() != null);
            String html = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, 0), StandardCharsets.UTF_8);
            // The decoded page must equal the store's CMS entry exactly, and the screen title must
            // equal the link's text.
            assertEquals(store.cms.get(page), html);
            assertEquals(label, ((TextView) cms.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(View.VISIBLE, webView.getVisibility());
        }
    }
}
