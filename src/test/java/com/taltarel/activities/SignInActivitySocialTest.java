/*
 * Tests sign-in through Google and Facebook. Before each tap the test sets the account the Google
 * flow returns, and the Facebook token and profile, through static fields of GoogleSignIn and
 * LoginManager. Each flow taps the provider button, runs the provider's sign-in activity that the
 * tap started, and passes its result back to the sign-in screen as the system would. A new account
 * must accept the terms in a dialog: declining leaves no account, and accepting stores the session
 * in preferences and opens the next step. signInWithGoogle packages this path for other tests that
 * need a freshly signed-in user.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import apiserver.Store;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.taltarel.Backend;
import com.taltarel.R;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInActivitySocialTest {

    private Store store;

    @Before
    public void startBackend() {
        // Every test reads the store of the backend started here.
        store = Backend.start().store;
    }

    private Store.User user(String email) {
        synchronized (store) {
            // Returns null when no account has that e-mail, which the check after declining relies
            // on.
            return store.user(email);
        }
    }

    /** Starts the provider's sign-in screen the tap asked for and hands its answer back, as the system does. */
    private static void answer(SignInActivity signIn, Class<? extends Activity> provider) {
        // Starting an activity for a result also puts it in the plain started queue, so that queue
        // is drained here. Otherwise the later checks for the next screen would pick up the
        // provider intent.
        shadowOf(signIn).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(provider.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(provider, started.intent).setup().get();
        // Forwards whatever result code and data the provider screen has set, as onActivityResult
        // would receive them.
        shadowOf(signIn).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void google(SignInActivity signIn, String id, String email, String givenName, String familyName) {
        // The token is derived from the id, so "g-100" yields "google-token-g-100", which the test
        // later finds in preferences.
        GoogleSignIn.account = new GoogleSignInAccount(id, "google-token-" + id, email, givenName, familyName);
        signIn.llGoogle.performClick();
        answer(signIn, SignInHubActivity.class);
    }

    /** The terms dialog once the server has answered (the loading dialog is a plain Dialog). */
    private static AlertDialog awaitTerms() {
        // Requiring a showing AlertDialog skips past the loading dialog that appears while the
        // server answers.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String awaitNextScreen(Activity activity) {
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Signs a new account in with Google (terms accepted) and returns the intent of the screen it opens next. */
    static Intent signInWithGoogle(String email) {
        Backend.start();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The social id is derived from the e-mail, so every caller gets a distinct Google
        // account; the names are fixed.
        google(signIn, "g-" + email, email, "Ivy", "Green");
        awaitTerms().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return shadowOf(signIn).getNextStartedActivity();
    }

    @Test
    public void googleAsksForTheTermsUntilAcceptedThenSignsInStraightAway() {
        String email = "gina.google@mates.test";
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        google(signIn, "g-100", email, "Gina", "");
        AlertDialog terms = awaitTerms();
        WebView page = terms.findViewById(R.id.web_view);
        // The terms page is loaded into the WebView as Base64 data, and the MIME decoder also
        // accepts line breaks within it.
        assertTrue(new String(Base64.getMimeDecoder().decode(shadowOf(page).getLastLoadData().data)).contains("Terms of use"));
        terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.await(() -> !terms.isShowing());
        // Declining creates no account and opens no screen.
        assertNull(user(email));
        assertNull(shadowOf(signIn).getNextStartedActivity());

        google(signIn, "g-100", email, "Gina", "");
        awaitTerms().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SelectInterestActivity.class.getName(), awaitNextScreen(signIn));
        Store.User user = user(email);
        assertEquals("google", user.registerType);
        assertEquals("g-100", user.socialId);
        // With an empty family name, last_name is stored as the given name.
        assertEquals("Gina", user.profile.get("last_name"));
        SharedPreferences prefs = signIn.getSharedPreferences("TaltaRel", 0);
        synchronized (store) {
            // The token in preferences must be the key under which the store keeps this user's
            // session.
            assertTrue(store.tokens.get(prefs.getString("token", "")) == user);
        }
        assertEquals("Y", prefs.getString("is_login", ""));
        assertEquals("google-token-g-100", prefs.getString("google_token", ""));

        synchronized (store) {
            // Marking interests as done means the next sign-in, now for an existing account, goes
            // straight to the no-circles screen.
            user.isInterest = "Y";
        }
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        google(again, "g-100", email, "Gina", "");
        assertEquals(NoCirclesActivity.class.getName(), awaitNextScreen(again));
        // Only the two terms dialogs from the first two attempts were ever shown, so the returning
        // user was not asked again.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog).count());
    }

    @Test
    public void facebookSignsInThroughTheTermsAsANewAccount() throws Exception {
        String email = "fay.facebook@mates.test";
        // These two static fields feed the Facebook flow: the access token and the profile JSON it
        // returns.
        LoginManager.token = "facebook-token-1";
        LoginManager.me = new JSONObject().put("id", "fb-200").put("email", email).put("first_name", "Fay").put("last_name", "Book");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        signIn.llFacebook.performClick();
        answer(signIn, FacebookActivity.class);
        awaitTerms().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(SelectInterestActivity.class.getName(), awaitNextScreen(signIn));
        Store.User user = user(email);
        assertEquals("facebook", user.registerType);
        assertEquals("fb-200", user.socialId);
        assertEquals("Book", user.profile.get("last_name"));
        SharedPreferences prefs = signIn.getSharedPreferences("TaltaRel", 0);
        assertEquals("facebook-token-1", prefs.getString("facebook_token", ""));
        assertEquals("facebook", prefs.getString("register_type", ""));
        assertEquals("Fay", prefs.getString("first_name", ""));

        // This profile has no e-mail, so sign-in stops with a prompt for one instead of creating
        // an account.
        LoginManager.me = new JSONObject().put("id", "fb-201").put("first_name", "Ned");
        SignInActivity noEmail = Robolectric.buildActivity(SignInActivity.class).setup().get();
        noEmail.llFacebook.performClick();
        answer(noEmail, FacebookActivity.class);
        // snackbar idles the main looper on every poll, so waiting for non-empty text gives the
        // server's reply time to be handled.
        Backend.await(() -> !SignInActivityTest.snackbar(noEmail).isEmpty());
        assertEquals("Please enter your e-mail address.", SignInActivityTest.snackbar(noEmail));
    }
}
