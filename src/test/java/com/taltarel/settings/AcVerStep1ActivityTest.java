/*
 * Tests walk both steps of identity verification. Step one sends a document type, two photos and a
 * reason, and step two sends a photo showing a code. Between visits the test plays the reviewer
 * through reviewVerification. Each time step one reopens, it reads the state back and either shows
 * a dialog or starts step two. dialogAfter picks the dialog that appeared after a given one.
 * pickPhoto runs the real picker result and the real cropper, and finders and readers such as
 * find, snackbar, message and stored come from SettingsActivityTest.
 */
package com.taltarel.settings;

import static com.taltarel.settings.SettingsActivityTest.dialogAfter;
import static com.taltarel.settings.SettingsActivityTest.find;
import static com.taltarel.settings.SettingsActivityTest.message;
import static com.taltarel.settings.SettingsActivityTest.prefs;
import static com.taltarel.settings.SettingsActivityTest.snackbar;
import static com.taltarel.settings.SettingsActivityTest.stored;
import static com.taltarel.settings.SettingsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import apiserver.Store;
import app.network.LoadingDialog;
import com.taltarel.Backend;
import com.taltarel.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AcVerStep1ActivityTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the button and gives a photo as a person does: Dexter finds the permissions granted, the picker gives a picture, it is cropped. */
    static void pickPhoto(Activity screen, String button) throws IOException {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Earlier started activities are cleared, so the next intent started for a result is this
        // button's picker.
        shadowOf(app()).clearNextStartedActivities();
        find(screen.findViewById(R.id.coordinator_layout), 0, button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is expected to be started with request code 13.
        assertEquals(13, picker.requestCode);
        // A real 8 by 8 PNG is written to the cache directory, so the cropper gets a file it can
        // decode.
        File picture = new File(app().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The queue is cleared again, so the crop request read after the result is the only one
        // waiting.
        shadowOf(app()).clearNextStartedActivities();
        // The picker's result carries the path in "image_results". The screen answers by starting
        // the cropper.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_results", new ArrayList<>(List.of(picture.getPath()))));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The real CropImageActivity runs and "Crop" is pressed. Its result code and data are then
        // passed back to the screen.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        find(cropper.getWindow().getDecorView(), 0, "Crop").performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the click handler, such as finishing the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(Activity screen) {
        // The submit button is found by its text within the coordinator layout.
        find(screen.findViewById(R.id.coordinator_layout), 0, screen.getString(R.string.submit)).performClick();
    }

    /** Opens step 1 and waits for the verification state to come back (the loading dialog to go). */
    private static AcVerStep1Activity open() {
        AcVerStep1Activity screen = Robolectric.buildActivity(AcVerStep1Activity.class).setup().get();
        // Opening is done only when no LoadingDialog is still showing.
        Backend.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));
        return screen;
    }

    private static void review(Store.User user, String rejection) {
        // A null rejection approves the step under review, and a text rejects it with that reason.
        synchronized (Backend.start().store) {
            Backend.start().store.reviewVerification(user, rejection);
        }
    }

    /** Opens step 1 on a rejected step, appeals it and checks what the appeal dialog sends. */
    private static void appeal(String says, String message) {
        // The latest dialog is recorded first, so dialogAfter skips dialogs from earlier screens.
        Dialog before = ShadowDialog.getLatestDialog();
        AcVerStep1Activity screen = open();
        AlertDialog rejected = dialogAfter(before);
        assertEquals(says, message(rejected));
        // The rejection dialog's positive button opens the appeal dialog. Sending it empty first
        // shows the "enter a message" snackbar.
        rejected.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog appeal = dialogAfter(rejected);
        appeal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(screen.getString(R.string.pls_enter_message), snackbar(screen));
        ((EditText) appeal.findViewById(R.id.et_message)).setText(message);
        appeal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Your appeal was sent. We will review it soon.", message(dialogAfter(appeal)));
    }

    @Test
    public void stepOneSendsTheDocumentAndWhatItsReviewDecidesIsShown() throws IOException {
        Store.User user = Backend.signedIn(Backend.account("verify.one@example.com", "Ann", "Lee"));
        AcVerStep1Activity screen = open();
        // A fresh account has no verification state, so no status dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Each submit reports the first missing input, in this order: document type, front photo,
        // back photo, reason.
        submit(screen);
        assertEquals(screen.getString(R.string.select_document_type), snackbar(screen));
        screen.findViewById(R.id.et_docs_type).performClick();
        AlertDialog types = dialogAfter(null);
        // Item 2 in the types list is expected to fill in the passport label.
        tap(types.findViewById(R.id.recycler_view), 2);
        assertEquals(screen.getString(R.string.passport), ((TextView) screen.findViewById(R.id.et_docs_type)).getText().toString());
        submit(screen);
        assertEquals(screen.getString(R.string.pls_upload_front), snackbar(screen));
        pickPhoto(screen, "Upload the front side");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_front_side).getVisibility());
        submit(screen);
        assertEquals(screen.getString(R.string.pls_upload_back), snackbar(screen));
        pickPhoto(screen, "Upload the back side");
        submit(screen);
        assertEquals(screen.getString(R.string.pls_give_reason), snackbar(screen));
        ((EditText) screen.findViewById(R.id.et_reason)).setText("I am who I say.");
        ((EditText) screen.findViewById(R.id.et_tw_link)).setText("https://twitter.com/ann_lee");
        submit(screen);
        // The "sent" dialog is the first dialog after the document-type picker.
        AlertDialog sent = dialogAfter(types);
        assertEquals("Your identity document was sent. We will review it soon.", message(sent));
        ok(sent);
        assertTrue(screen.isFinishing());
        // After the document is sent, stepOne is "1" and the sent fields are stored by key.
        Store.Verification verification = stored(() -> Backend.start().store.verifications.get(user));
        assertEquals("1", verification.stepOne);
        assertEquals("passport", verification.sent.get("document_type"));
        assertEquals("I am who I say.", verification.sent.get("reason"));
        assertEquals("https://twitter.com/ann_lee", verification.sent.get("twitter_account"));
        // The Facebook field was left empty, and it is stored as "" rather than left out.
        assertEquals("", verification.sent.get("facebook_account"));
        // The upload URL's part after "/files/" is the key under which the store kept the file.
        String front = verification.sent.get("photo_front_view").replaceAll(".*/files/", "");
        assertTrue(stored(() -> Backend.start().store.files.containsKey(front)));

        Dialog before = ShadowDialog.getLatestDialog();
        // Reopening while the document is in review shows the waiting dialog. Its OK button
        // finishes the screen.
        AcVerStep1Activity inReview = open();
        AlertDialog waiting = dialogAfter(before);
        assertEquals("Your identity document is in review. We will let you know soon.", message(waiting));
        ok(waiting);
        assertTrue(inReview.isFinishing());

        review(user, "The photo is blurred.");
        appeal("Your identity document was rejected: The photo is blurred.", "Here is a sharper one.");
        // After the appeal, stepOne is "4" and the appeal text is stored.
        assertEquals("4", stored(() -> verification.stepOne));
        assertEquals(List.of("Here is a sharper one."), stored(() -> verification.appeals));

        // Approving the appeal shows the granted dialog. The screen stays open so the document can
        // be sent again.
        review(user, null);
        before = ShadowDialog.getLatestDialog();
        AcVerStep1Activity again = open();
        AlertDialog granted = dialogAfter(before);
        assertEquals("Your appeal was granted. Please send your identity document again.", message(granted));
        ok(granted);
        assertFalse(again.isFinishing());
    }

    @Test
    public void stepTwoSendsThePhotoWithTheCodeAndTheDoneReviewVerifiesTheAccount() throws IOException {
        Store.User user = Backend.signedIn(Backend.account("verify.two@example.com", "Ann", "Lee"));
        Store.Verification verification;
        synchronized (Backend.start().store) {
            // stepOne is set to "1" and then approved, so opening step one goes straight on to
            // step two with the code.
            verification = Backend.start().store.verification(user);
            verification.stepOne = "1";
        }
        review(user, null);
        shadowOf(app()).clearNextStartedActivities();
        AcVerStep1Activity first = open();
        Intent stepTwo = shadowOf(app()).getNextStartedActivity();
        assertEquals(AcVerStep2Activity.class.getName(), stepTwo.getComponent().getClassName());
        assertEquals(verification.code, stepTwo.getStringExtra("verification_code"));
        assertTrue(first.isFinishing());

        AcVerStep2Activity screen = Robolectric.buildActivity(AcVerStep2Activity.class, stepTwo).setup().get();
        StringBuilder shown = new StringBuilder();
        // The code is shown one character per view across six views. Joined together, they must
        // equal the stored code.
        for (int id : new int[]{R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6}) shown.append(((TextView) screen.findViewById(id)).getText());
        assertEquals(verification.code, shown.toString());
        submit(screen);
        assertEquals(screen.getString(R.string.pls_upload_pic_code), snackbar(screen));
        pickPhoto(screen, "Upload your photo");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_selfie).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        submit(screen);
        AlertDialog sent = dialogAfter(before);
        assertEquals("Your photo was sent. We will review it soon.", message(sent));
        ok(sent);
        assertTrue(screen.isFinishing());
        assertEquals("1", stored(() -> verification.stepTwo));
        assertTrue(stored(() -> verification.sent.get("photo_with_unique_code")).contains("/files/"));

        review(user, "The code is not readable.");
        // The same appeal path is used for step two, which after the appeal is expected to be "4".
        appeal("Your photo was rejected: The code is not readable.", "The code is on the paper.");
        assertEquals("4", stored(() -> verification.stepTwo));
        review(user, null);
        before = ShadowDialog.getLatestDialog();
        shadowOf(app()).clearNextStartedActivities();
        // OK on the granted dialog starts step two again, and its intent is taken from the started
        // queue.
        open();
        ok(dialogAfter(before));
        AcVerStep2Activity resend = Robolectric.buildActivity(AcVerStep2Activity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        pickPhoto(resend, "Upload your photo");
        submit(resend);
        // The upload runs in the background, so the test waits for stepTwo to become "1".
        Backend.await(() -> stored(() -> verification.stepTwo).equals("1"));

        // Approving step two marks the account as verified in the store.
        review(user, null);
        assertEquals("1", stored(() -> user.accountVerified));
        before = ShadowDialog.getLatestDialog();
        open();
        assertEquals("Your account is verified.", message(dialogAfter(before)));
        // Opening step one now stores "verified" as "1" in the preferences, and the settings
        // screen shows the badge.
        assertEquals("1", prefs().getString("verified", ""));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_verified).getVisibility());
    }
}
