/*
 * Covers e-mail and password sign-in against the backend that Backend.start() runs. The helpers
 * register accounts through the same HTTP API the app uses, fill in the sign-in form, and read the
 * snackbar, the next started screen and the "TaltaRel" preferences. The tests check that bad input
 * is refused, either on the form or by the server. They also check that an unverified account is
 * offered a new verification link. Finally they check that a good sign-in keeps the session,
 * uploads the push token and routes by the user's interest and circle flags. Other tests reuse
 * post, account, signIn and snackbar.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import apiserver.Store;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.mingle.TaltaRelActivity;
import java.io.IOException;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    public static final String PASSWORD = "Secret123";

    /** POSTs the form to the stand-in and returns the reply's JSON. */
    public static String post(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Fields are read as name/value pairs, so an odd count throws when the last value is read.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        // The request runs synchronously on the calling thread, against the base URL of the
        // started backend.
        Request request = new Request.Builder().url(Backend.start().baseUrl() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** A registered account with PASSWORD; verified unless asked otherwise. */
    public static Store.User account(String email, boolean verified) throws IOException {
        // The registration reply is ignored, and the user is then read back from the store by
        // e-mail.
        post("register", "first_name", "Ann", "last_name", "Lee", "email", email, "gender", "Female",
                "password", PASSWORD, "register_type", "normal", "terms_and_condition_accepted", "1");
        Store store = Backend.start().store;
        synchronized (store) {
            // Verification is set directly in the store rather than through the mailed link.
            if (verified) store.verify(email);
            return store.user(email);
        }
    }

    /** Opens the sign-in screen, types the e-mail and password and taps "Sign in". */
    public static SignInActivity signIn(String email, String password) {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        screen.etEmail.setText(email);
        screen.etPassword.setText(password);
        // The click is not awaited; callers wait on the snackbar, a dialog or the next screen.
        screen.btnSignIn.performClick();
        return screen;
    }

    static String snackbar(SignInActivity screen) {
        // Running the pending main-thread work first lets a snackbar posted by the click appear. A
        // missing snackbar reads as the empty string, which callers poll on.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = screen.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    static String nextScreen() {
        // Polls the application-wide started queue, so callers need not know which screen made the
        // launch.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and this is the same preferences file the app writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0);
    }

    @Test
    public void refusedSignInsSayWhy() throws IOException {
        account("refused@example.com", true);
        String validEmail = RuntimeEnvironment.getApplication().getString(R.string.please_enter_valid_email);
        // An empty address and one with no dot after the @ both fail the e-mail check; a blank
        // password fails its own check.
        assertEquals(validEmail, snackbar(signIn("", PASSWORD)));
        assertEquals(validEmail, snackbar(signIn("refused@example", PASSWORD)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_enter_password),
                snackbar(signIn("refused@example.com", " ")));
        SignInActivity wrong = signIn("refused@example.com", "Wrong1234");
        // A wrong password is judged by the server, so its message has to be awaited.
        Backend.await(() -> !snackbar(wrong).isEmpty());
        assertEquals("The password is not correct.", snackbar(wrong));
        // A refused sign-in must not mark the user as logged in.
        assertNotEquals("Y", prefs().getString("is_login", ""));
    }

    @Test
    public void unverifiedEmailAsksToVerifyAndSendsTheLinkAgain() throws IOException {
        Store.User user = account("unverified@example.com", false);
        SignInActivity screen = signIn(user.email, PASSWORD);
        // The server's refusal shows a dialog, and its negative button asks for the link to be
        // sent again.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.please_verify_email),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.await(() -> !snackbar(screen).isEmpty());
        assertEquals("A verification link was sent to unverified@example.com.", snackbar(screen));
        synchronized (Backend.start().store) {
            // Two mails are expected: one sent at registration and the one just resent.
            assertEquals(2, Backend.start().store.mails.stream().filter(mail -> mail.to().equals(user.email)).count());
        }
        assertNotEquals("Y", prefs().getString("is_login", ""));
    }

    @Test
    public void signInKeepsTheSessionSendsThePushTokenAndOpensTheNextStep() throws IOException {
        Store.User user = account("verified@example.com", true);
        Store store = Backend.start().store;
        // Each row gives isInterest, isCircle and the expected next screen: N/N leads to interest
        // picking, Y/N to the no-circles screen and Y/Y to the TaltaRel screen.
        String[][] steps = {{"N", "N", SelectInterestActivity.class.getName()},
                {"Y", "N", NoCirclesActivity.class.getName()}, {"Y", "Y", TaltaRelActivity.class.getName()}};
        for (String[] step : steps) {
            synchronized (store) {
                user.isInterest = step[0];
                user.isCircle = step[1];
            }
            // Each pass signs in again after the flags are changed in the store, so the route
            // follows the server's reply.
            signIn(user.email, PASSWORD);
            assertEquals(step[2], nextScreen());
        }
        assertEquals("Y", prefs().getString("is_login", ""));
        assertEquals(user.id, prefs().getString("user_id", ""));
        // The password is not kept in preferences.
        assertEquals("", prefs().getString("password", ""));
        synchronized (store) {
            assertSame(user, store.tokens.get(prefs().getString("token", "")));
        }
        // The push token comes from FirebaseInstanceId. It must reach preferences at once, and the
        // user's record on the server asynchronously.
        String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(pushToken, prefs().getString("push_token", ""));
        Backend.await(() -> {
            synchronized (store) {
                return user.pushToken.equals(pushToken);
            }
        });
    }
}
