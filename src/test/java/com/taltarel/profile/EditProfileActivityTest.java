/*
 * Drives the profile editing screen. It fills the form from stored values, sets address fields
 * from the map picker and the geocoder, validates on save, and writes changes to the backend and
 * the shared preferences. The first test goes from the own profile to the editor and back, and
 * then checks the refreshed profile. The second follows the photo path: Dexter asks for
 * permissions, a picture is picked and cropped, a flagged picture is held back by a dialog, and an
 * unreachable backend leaves the screen open.
 */
package com.taltarel.profile;

import static com.taltarel.profile.ProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import apiserver.Store;
import com.taltarel.Backend;
import com.karumi.dexter.DexterActivity;
import com.taltarel.R;
import com.taltarel.mingle.SelectLocationActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /** A geocoder that knows one place, with no postal code. */
    @Implements(Geocoder.class)
    public static class ViennaGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.ROOT);
            place.setCountryName("Austria");
            place.setAdminArea("Vienna");
            place.setLocality("Vienna");
            // Only latitudes strictly between 48 and 49 resolve to the place, so 48.2081743 used
            // below gets Vienna in Austria and anything else gets an empty list. The place has no
            // postal code, which is why the zip field stays empty.
            return latitude > 48 && latitude < 49 ? List.of(place) : List.of();
        }
    }

    static String field(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String field(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for a snackbar, returns its text and lets it go. */
    static String snackbar(Activity screen) {
        Backend.await(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        String text = field(screen, com.google.android.material.R.id.snackbar_text);
        // Idling ten seconds of main-looper time lets the snackbar time out and leave, so the next
        // call waits for a fresh one instead of reading this one again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return text;
    }

    static String prefs(String key) {
        // Reads the app's TaltaRel preferences, giving "" for a missing key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).getString(key, "");
    }

    @Test
    @Config(shadows = ViennaGeocoder.class)
    public void ownProfileEditsAndSavesAndShowsTheNewValues() {
        // The profile helpers create the user and open that user's own profile, which must hide
        // the add-mate action and show the stored bio.
        Store.User me = ProfileActivityTest.person("profile.edit@example.com", "Erin", Map.of("bio", "0"));
        ProfileActivity profile = ProfileActivityTest.open(me, me);
        assertEquals(View.GONE, profile.findViewById(R.id.tv_add_mate).getVisibility());
        assertEquals("Loves plants", text(profile, R.id.tv_boi));
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        // The editor is started for a result with request code 8, and that same intent builds the
        // EditProfileActivity under test.
        assertEquals(8, edit.requestCode);

        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class, edit.intent).setup().get();
        assertEquals("Erin", field(screen, R.id.et_first_name));
        assertEquals(me.email, field(screen, R.id.et_email));
        assertEquals("Loves plants", field(screen, R.id.et_bio));
        // gender holds the radio choice, Female from the stored profile, and tapping rb_other must
        // switch it to Other.
        assertEquals("Female", screen.gender);
        screen.findViewById(R.id.rb_other).performClick();
        assertEquals("Other", screen.gender);

        EditText address = screen.findViewById(R.id.et_address);
        // Idling first lets the field reach its laid-out size, so an ACTION_UP two pixels inside
        // its right edge is a touch at the field's end, which starts SelectLocationActivity for a
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        address.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, address.getRight() - 2, 10, 0));
        ShadowActivity.IntentForResult map = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectLocationActivity.class.getName(), map.intent.getComponent().getClassName());
        // The picker hands back latitude and longitude as strings along with the address text. The
        // screen keeps that text, and the country comes from the geocoder above.
        shadowOf(screen).receiveResult(map.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", "48.2081743").putExtra("longitude", "16.3738189").putExtra("address", "Main Square 1"));
        assertEquals("Main Square 1", field(screen, R.id.et_address));
        assertEquals("Austria", field(screen, R.id.et_country));
        assertEquals("", field(screen, R.id.et_zipcode));

        // Save checks run in this order: a first name of only a space is refused, then an empty
        // last name, then a mobile number that is not a number. Each refusal shows its own
        // snackbar.
        type(screen, R.id.et_first_name, " ");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(screen.getString(R.string.please_enter_first_name), snackbar(screen));
        type(screen, R.id.et_first_name, "Erika");
        type(screen, R.id.et_last_name, "");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(screen.getString(R.string.please_enter_last_name), snackbar(screen));
        type(screen, R.id.et_last_name, "Gardner");
        type(screen, R.id.et_mobile_number, "call me");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Please enter a valid mobile number.", snackbar(screen));

        type(screen, R.id.et_mobile_number, "+43 660 1234567");
        type(screen, R.id.et_bio, "Grows tomatoes");
        type(screen, R.id.et_profession, "Farmer");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // A valid save finishes with RESULT_OK. The store then holds the new values, with city
        // Vienna supplied by the geocoder rather than typed, and the preferences hold what was
        // typed.
        Backend.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        synchronized (Backend.start().store) {
            assertEquals("Erika", me.profile.get("first_name"));
            assertEquals("Other", me.profile.get("gender"));
            assertEquals("Main Square 1", me.profile.get("address"));
            assertEquals("48.2081743", me.profile.get("latitude"));
            assertEquals("Vienna", me.profile.get("city"));
            assertEquals("Grows tomatoes", me.profile.get("bio"));
        }
        assertEquals("Gardner", prefs("last_name"));
        assertEquals("Grows tomatoes", prefs("bio"));
        assertEquals("+43 660 1234567", prefs("mobile_number"));

        // Handing the editor's own result intent back to the profile must make it reload and show
        // the joined name, profession, bio and a city, country location.
        shadowOf(profile).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Backend.await(() -> text(profile, R.id.tv_name).equals("Erika Gardner"));
        assertEquals("Farmer", text(profile, R.id.tv_profession));
        assertEquals("Grows tomatoes", text(profile, R.id.tv_boi));
        assertEquals("Vienna, Austria", text(profile, R.id.tv_location));
    }

    /** Taps the photo and the option; with permissions missing, Dexter's screen asks and they are denied. */
    static void attach(EditProfileActivity screen, int option) {
        screen.findViewById(R.id.img_profile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(option).performClick();
        // A permission request shows up as a DexterActivity started on the application rather than
        // on the screen.
        Intent dexter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (dexter.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            ActivityController<DexterActivity> asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
            ShadowActivity.PermissionsRequest asked = shadowOf(asking.get()).getLastRequestedPermission();
            // Every requested permission is answered PERMISSION_DENIED. Dexter's activity is then
            // torn down and its start cleared, so later lookups see only the screen's own starts.
            int[] denied = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            asking.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            asking.pause().stop().destroy();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        // Runs the main-looper work that follows the option tap or the permission answer before
        // the caller checks dialogs or started screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture of one colour goes through the picker and the cropper. */
    static void photo(EditProfileActivity screen, int color) throws IOException {
        attach(screen, R.id.img_gallery_photo);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery picker must be started with EditProfileActivity.REQUEST_SELECT_IMAGE.
        assertEquals(EditProfileActivity.REQUEST_SELECT_IMAGE, picker.requestCode);
        // Each call writes a 40 by 40 PNG of one colour to a new cache file, named with nanoTime
        // so a second picture never overwrites the first.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "profile-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path comes back in the image_results list, after which the screen must start the
        // cropper for a result.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_results", new ArrayList<>(List.of(picture.getPath()))));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // The cropper's Crop button is found by its text and tapped, and its result code and
        // intent are forwarded to the screen as the crop result.
        cropper.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void aNewPhotoIsAskedForPickedCroppedCheckedAndSentWithTheSave() throws IOException {
        // Before any permission is granted, the take-photo option ends with the denial handled in
        // attach.
        Store.User me = Backend.signedIn(Backend.account("profile.photo@example.com", "Phil", "Photo"));
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        attach(screen, R.id.img_take_photo);
        // The denial shows this_app_needs_permission, and its positive button must open the app's
        // details page in system settings, addressed as package: plus the package name.
        android.app.AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.this_app_needs_permission), shadowOf(denied).getMessage().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());

        // With camera and storage granted, the gallery option must reach the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first picture, colour (224, 172, 140), must draw the adult_content_message dialog on
        // save, and confirming it leaves the screen open.
        photo(screen, Color.rgb(224, 172, 140));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog adult = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.adult_content_message), field(adult, android.R.id.message));
        adult.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(screen.isFinishing());

        // Backend.unreachable wraps this save, which must end in the response_error snackbar with
        // the screen still open. The save after it goes through.
        photo(screen, Color.rgb(30, 90, 200));
        Backend.unreachable(() -> {
            shadowOf(screen).clickMenuItem(R.id.action_save);
            assertEquals(screen.getString(R.string.response_error), snackbar(screen));
        });
        assertFalse(screen.isFinishing());
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Backend.await(screen::isFinishing);
        String url;
        synchronized (Backend.start().store) {
            url = me.profile.get("profile_picture");
            // The stored file is looked up by the last path segment of the URL, and its centre
            // pixel must come from the second picture. Colour (30, 90, 200) passes blue over 150
            // and red under 80, while the first picture's red of 224 would fail.
            int color = color(Backend.start().store.files.get(url.substring(url.lastIndexOf('/') + 1)).bytes());
            assertTrue(Color.blue(color) > 150 && Color.red(color) < 80);
        }
        // The same URL must be kept in the preferences.
        assertEquals(url, prefs("profile_picture"));
    }

    static int color(byte[] image) {
        // Samples the middle pixel of the decoded bitmap, (20, 20) for a 40 by 40 picture.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
