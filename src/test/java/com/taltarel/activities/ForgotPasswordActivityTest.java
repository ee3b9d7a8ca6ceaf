/*
 * Tests ForgotPasswordActivity. Opened from SignInActivity's forgot-password link, a known address
 * gets a confirmation dialog and a mail recorded in the store, and closing the dialog finishes the
 * screen. A malformed or unknown address only produces a snackbar and leaves the screen open.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void signInLinkOpensItAndTheServerMailsAResetLink() throws IOException {
        Store store = Backend.start().store;
        // The account must exist, since an unknown address gets an error instead, as the second
        // test shows.
        SignInActivityTest.account("ann.forgot@example.org", true);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.tvForgotPass.performClick();
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        screen.etEmail.setText("ann.forgot@example.org");
        screen.findViewById(R.id.btn_submit).performClick();
        // The dialog appears only after the server answers, so the test polls for it.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A link to reset your password was sent to ann.forgot@example.org.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        synchronized (store) {
            // Reads the last mail in the store's list, the one this request added.
            Store.Mail mail = store.mails.get(store.mails.size() - 1);
            assertEquals("ann.forgot@example.org", mail.to());
            assertEquals("Reset your password", mail.subject());
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work queued by the button click runs before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongOrUnknownEmailIsExplained() {
        Backend.start();
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // "nobody@" fails the format check and gets the please_enter_valid_email text.
        screen.etEmail.setText("nobody@");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.please_enter_valid_email), SignUpActivityTest.snackbar(screen.coordinatorLayout));
        // A well-formed address with no account gets the server's explanation instead.
        screen.etEmail.setText("nobody@example.org");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("No account uses the e-mail address nobody@example.org.", SignUpActivityTest.snackbar(screen.coordinatorLayout));
        assertFalse(screen.isFinishing());
    }
}
