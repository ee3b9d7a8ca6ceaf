/*
 * Robolectric tests of CreateMingleActivity, the form that creates or edits a mingle, run against
 * the local Backend. Helpers drive each part as a user would: date and time pickers, list dialogs
 * for circles, the location screen opened through the address field's icon, the Pix picker and
 * crop screen or the video picker for the banner, and the submit item. After submit, the screen
 * asks whether to add the mingle to the calendar. Results between activities are always handed on
 * with receiveResult, and snackbars, dialogs and server answers are waited for because they arrive
 * on the looper or in real time. newest reads the store to show what the server saved.
 */
package com.taltarel.mingle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.gson.Gson;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.custom.imagepicker.pix.Pix;
import com.taltarel.models.MingleModelAdd;
import com.taltarel.settings.SettingsActivityTest;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import net.alhazmy13.mediapicker.Video.VideoActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CreateMingleActivityTest {

    /** Next year, so every date can be picked. */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @After
    public void forgetPlaces() {
        AutocompleteSupportFragment.latLng = null;
    }

    static Store store() {
        return Backend.start().store;
    }

    /** The create screen as the board opens it (with the intent's extras), once its circles arrived. */
    static CreateMingleActivity open(Intent intent) {
        CreateMingleActivity screen = Robolectric.buildActivity(CreateMingleActivity.class, intent).setup().get();
        // Waiting for circles means this never returns for a user with none, which is why the
        // validation test builds its screen directly.
        Backend.await(() -> !screen.getCircles().isEmpty());
        return screen;
    }

    /** The newest snackbar's text once it reads as expected (it comes in after the one before has gone and the server has answered), the last one seen when it never does. */
    static String snackbar(Activity screen, String expected) {
        String text = "";
        // The server's answer comes in real time, the snackbars go in the looper's time: wait for both.
        for (long end = System.currentTimeMillis() + 10_000; !text.equals(expected) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<View> texts = new ArrayList<>();
            collect(screen.getWindow().getDecorView(), texts);
            // The last view of the depth-first walk counts as the newest snackbar; with none, the
            // text is empty.
            text = texts.isEmpty() ? "" : ((TextView) texts.get(texts.size() - 1)).getText().toString();
            LockSupport.parkNanos(10_000_000);
        }
        return text;
    }

    static void says(Activity screen, int message) {
        assertEquals(screen.getString(message), snackbar(screen, screen.getString(message)));
    }

    private static void collect(View view, List<View> texts) {
        // Views are collected depth-first, a parent before its children and earlier children
        // first.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) texts.add(view);
        if (view instanceof ViewGroup group) for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
    }

    static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Picker and list dialogs may have no message view; the empty string lets dialog compare
        // with equals without a null check.
        return message == null ? "" : message.getText().toString();
    }

    /** Taps the dialog's button; the dialog hands the tap on through the main looper. */
    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog with that message. */
    static AlertDialog dialog(String text) {
        // All three must hold at once, so an older dialog still showing or one with another
        // message keeps the wait going.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message(ShadowDialog.getLatestDialog()).equals(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void date(View field, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so month 5 is June. The positive button applies the date, and
        // idling runs whatever the click posted.
        picker.updateDate(YEAR, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void time(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours run 0 to 23 and the field shows HH:mm:ss, e.g. 9 and 5 give "09:05:00".
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at that position of the list in the latest dialog. */
    static void pick(int position) {
        // Idling first lets the dialog's list lay out its rows before one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivityTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), position);
    }

    static List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Only rows attached to the RecyclerView are read, which covers short lists such as the
        // two circles.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    /** Title, description and the dates: the given day of June next year, from the start hour to the end hour. */
    static void form(CreateMingleActivity screen, String title, int startHour, int endHour) {
        screen.etTitle.setText(title);
        screen.etDescription.setText("Bring a blanket and something to share.");
        // Start and end fall on the same day and the end adds 30 minutes, so (12, 16) gives
        // YEAR-06-20 12:00:00 to 16:30:00, as the photo test checks.
        date(screen.etStartDate, 5, 20);
        time(screen.etStartTime, startHour, 0);
        date(screen.etEndDate, 5, 20);
        time(screen.etEndTime, endHour, 30);
    }

    /** Taps the place icon at the end of the address field: the location screen it opens. */
    static Intent placeIcon(CreateMingleActivity screen) {
        EditText address = screen.etAddress;
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP two pixels in from the field's right edge, where the place icon sits,
        // opens the location screen for a result.
        address.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, address.getRight() - 2, 10, 0));
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the place icon of the address field and searches the place on the location screen, which hands it back. */
    static void place(CreateMingleActivity screen, String name, double latitude, double longitude) {
        Intent intent = placeIcon(screen);
        SelectLocationActivity map = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        SelectLocationActivityTest.grantLocation(map);
        // Set before the search so the autocomplete fragment reports this coordinate for the typed
        // name.
        AutocompleteSupportFragment.latLng = new LatLng(latitude, longitude);
        EditText search = (EditText) map.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(map).clickMenuItem(R.id.action_submit);
        // The map's result code and intent go back to the form by hand, after which the form's
        // address reads the searched name.
        shadowOf(screen).receiveResult(intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    static void submit(CreateMingleActivity screen) {
        // A snackbar still showing would queue the next one, which Material holds only weakly: let it time out first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(screen).clickMenuItem(R.id.action_submit);
    }

    /** Answers "No" to adding the mingle to the calendar: it is sent at once; waits until the screen closed. */
    static MingleModelAdd noCalendar(CreateMingleActivity screen) {
        tap(dialog(screen.getString(R.string.do_you_want_add_mingle)), DialogInterface.BUTTON_NEGATIVE);
        // Sending goes through the server, so finishing is awaited; the result intent carries the
        // saved mingle as JSON under single_object.
        Backend.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return new Gson().fromJson(shadowOf(screen).getResultIntent().getStringExtra("single_object"), MingleModelAdd.class);
    }

    static File picture(int color) throws IOException {
        // nanoTime keeps each picture's file name apart, so a new banner never overwrites an
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banner-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The picture is one colour, which decides the server's verdict in these tests: rgb(224,
        // 172, 140) draws the adult message, rgb(208, 16, 16) the violent one, and rgb(30, 90,
        // 200) passes.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the banner (the placeholder, or the picture once one shows), the option (img_take_photo, img_gallery_video, ...)
     * and lets Dexter report the granted permissions. */
    static void media(CreateMingleActivity screen, int option) {
        (screen.imgMingle.getVisibility() == View.VISIBLE ? screen.imgMingle : screen.imgDefault).performClick();
        // Once a banner shows, the placeholder is gone, so the picture itself is tapped to replace
        // it.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Permissions are granted before Dexter is made to report, so it reports them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectLocationActivityTest.dexter(screen);
    }

    /** A photo through the Pix picker and the crop screen. */
    static void photo(CreateMingleActivity screen, int color) throws IOException {
        media(screen, R.id.img_take_photo);
        Intent pix = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Pix.class.getName(), pix.getComponent().getClassName());
        // Pix answers with a list of paths under image_results; one picture is handed back.
        shadowOf(screen).receiveResult(pix, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_results", new ArrayList<>(List.of(picture(color).getPath()))));
        // The screen then starts the crop screen, which runs as a real activity; its Crop button
        // produces the result passed back.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        cropper.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    static Store.Mingle newest(Store.User user) {
        synchronized (store()) {
            // Owner is matched by identity and the last added mingle is taken; null when the user
            // has none, which the tests use to show nothing was sent.
            List<Store.Mingle> own = store().mingles.stream().filter(mingle -> mingle.user == user).toList();
            return own.isEmpty() ? null : own.get(own.size() - 1);
        }
    }

    @Test
    public void theCirclesComeWithTheirInnerCirclesAndTheNoteSaysWhoWillSeeTheMingle() {
        Store.User me = Backend.signedIn(Backend.account("circles@create.test", "Cleo", "Create"));
        synchronized (store()) {
            // The inner circle belongs to circle "2", which shows as Friends at position 1; Family
            // is position 0 and circle "1".
            store().addInnerCircle(me, "2", "Book club");
        }
        CreateMingleActivity screen = open(null);
        assertEquals(screen.getString(R.string.create_mingle), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(screen.getString(R.string.public_), screen.etMinglePrivacy.getText().toString());

        screen.etCircle.performClick();
        assertEquals(List.of("Family", "Friends"), rows());
        pick(1);
        assertEquals("Friends", screen.etCircle.getText().toString());
        // Under the default public privacy the inner circle field stays hidden.
        assertEquals(View.GONE, screen.tilInnerCircle.getVisibility());
        assertEquals(screen.getString(R.string.visible_public) + " Friends " + screen.getString(R.string.interest), screen.tvNote.getText().toString());

        screen.etMinglePrivacy.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_mates).performClick();
        // Choosing mates privacy reveals the inner circle field, which lists only the chosen
        // circle's inner circles.
        assertEquals(View.VISIBLE, screen.tilInnerCircle.getVisibility());
        screen.etInnerCircle.performClick();
        assertEquals(List.of("Book club"), rows());
        pick(0);
        assertEquals("Book club", screen.etInnerCircle.getText().toString());
        assertEquals(screen.getString(R.string.visible_mates) + " Friends " + screen.getString(R.string.circle) + " / Book club "
                + screen.getString(R.string.inner_circle), screen.tvNote.getText().toString());

        screen.etMinglePrivacy.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_only_me).performClick();
        // Only-me privacy drops the circle names from the note.
        assertEquals(screen.getString(R.string.visible_only_you), screen.tvNote.getText().toString());
    }

    @Test
    public void eachMissingOrWrongFieldIsNamedOnSubmitInTurn() {
        Store.User me = Backend.account("form@create.test", "Finn", "Form");
        synchronized (store()) {
            // Clearing the circles before sign-in leaves the screen none to offer, which the end
            // of the test relies on.
            me.circles.clear();
        }
        Backend.signedIn(me);
        CreateMingleActivity screen = Robolectric.buildActivity(CreateMingleActivity.class).setup().get();
        Backend.await(() -> true);

        // Each submit names only the first problem, in this order: title, abusive title,
        // description, start date, start time, end date, end time, location, location name,
        // abusive address, circle.
        submit(screen);
        says(screen, R.string.pls_enter_title);
        screen.etTitle.setText("What a shit day");
        // The counter counts characters; this title has 15.
        assertEquals("15/140", screen.tvTitleCount.getText().toString());
        submit(screen);
        says(screen, R.string.remove_abusive_title);
        screen.etTitle.setText("x".repeat(200));
        // A 200-character text is cut to the 140 limit; the description's limit is 600.
        assertEquals("140/140", screen.tvTitleCount.getText().toString());
        screen.etTitle.setText("Picnic in the park");
        submit(screen);
        says(screen, R.string.pls_enter_description);
        screen.etDescription.setText("y".repeat(700));
        assertEquals("600/600", screen.tvDescriptionCount.getText().toString());
        screen.etDescription.setText("Bring a blanket");
        submit(screen);
        says(screen, R.string.pls_select_start_date);
        date(screen.etEndDate, 5, 12);
        // Picking a start after the chosen end clears the end date.
        date(screen.etStartDate, 5, 15);
        assertEquals(YEAR + "-06-15", screen.etStartDate.getText().toString());
        assertEquals("", screen.etEndDate.getText().toString());
        submit(screen);
        says(screen, R.string.pls_select_start_time);
        time(screen.etStartTime, 9, 5);
        assertEquals("09:05:00", screen.etStartTime.getText().toString());
        submit(screen);
        says(screen, R.string.pls_select_end_date);
        date(screen.etEndDate, 5, 16);
        submit(screen);
        says(screen, R.string.pls_select_end_time);
        time(screen.etEndTime, 18, 30);
        submit(screen);
        says(screen, R.string.pls_select_location);

        // A place with only one coordinate is no place.
        shadowOf(screen).receiveResult(placeIcon(screen), Activity.RESULT_OK, new Intent().putExtra("latitude", "48.85").putExtra("address", "Parc Monceau"));
        submit(screen);
        says(screen, R.string.pls_select_location);
        // With both coordinates but no address, the location name is asked for next.
        shadowOf(screen).receiveResult(placeIcon(screen), Activity.RESULT_OK, new Intent().putExtra("latitude", "48.8796").putExtra("longitude", "2.3092"));
        submit(screen);
        says(screen, R.string.pls_enter_location_name);
        screen.etAddress.setText("Shit street");
        submit(screen);
        says(screen, R.string.remove_abusive_address);
        screen.etAddress.setText("Parc Monceau");

        // No circles: the circle choice stays closed and the mingle cannot go out.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.etCircle.performClick();
        // Either no new dialog appeared or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        submit(screen);
        says(screen, R.string.pls_select_circle);
        // Nothing reached the store.
        assertNull(newest(me));
    }

    @Test
    public void aPhotoBannerIsPickedCroppedCheckedAndSentWithThePlaceAndTheCalendarGetsTheMingle() throws IOException {
        Store.User me = Backend.signedIn(Backend.account("photo@create.test", "Pia", "Photo"));
        CreateMingleActivity screen = open(null);
        form(screen, "Picnic in the park", 12, 16);
        place(screen, "Parc Monceau", 48.8796, 2.3092);
        assertEquals("Parc Monceau", screen.etAddress.getText().toString());
        screen.etCircle.performClick();
        pick(0);
        photo(screen, Color.rgb(30, 90, 200));
        assertEquals(View.VISIBLE, screen.imgMingle.getVisibility());
        assertEquals(View.GONE, screen.imgDefault.getVisibility());

        submit(screen);
        // Yes starts a calendar insert for a result before anything is sent; the mingle goes out
        // only once the calendar answers.
        tap(dialog(screen.getString(R.string.do_you_want_add_mingle)), DialogInterface.BUTTON_POSITIVE);
        Intent calendar = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Picnic in the park", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Parc Monceau", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Calendar months count from 0, so 5 is June; the begin time is the form's start.
        assertEquals(List.of(YEAR, 5, 20, 12), List.of(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), start.get(Calendar.HOUR_OF_DAY)));
        assertNull(newest(me));
        shadowOf(screen).receiveResult(calendar, Activity.RESULT_OK, null);
        Backend.await(screen::isFinishing);

        Store.Mingle mingle = newest(me);
        assertEquals("Picnic in the park", mingle.title);
        assertEquals("Bring a blanket and something to share.", mingle.description);
        assertEquals(YEAR + "-06-20 12:00:00", mingle.startDate);
        assertEquals(YEAR + "-06-20 16:30:00", mingle.endDate);
        // Coordinates are stored with seven decimals, e.g. 48.8796 becomes "48.8796000".
        assertEquals(List.of("48.8796000", "2.3092000", "Parc Monceau"), List.of(mingle.latitude, mingle.longitude, mingle.address));
        // Public privacy and circle position 0 are stored as "1" and "1"; with no inner circle,
        // its id is empty.
        assertEquals(List.of("1", "1", ""), List.of(mingle.privacy, mingle.circleId, mingle.innerCircleId));
        assertEquals("image", mingle.bannerType);
        try (InputStream served = new URL(mingle.banner).openStream()) {
            // The served banner holds exactly the bytes of the screen's banner file, the cropped
            // picture.
            assertArrayEquals(Files.readAllBytes(screen.getBannerImageFile().toPath()), served.readAllBytes());
        }
        MingleModelAdd result = new Gson().fromJson(shadowOf(screen).getResultIntent().getStringExtra("single_object"), MingleModelAdd.class);
        assertEquals(mingle.id, result.getResult().getId());
        assertEquals(mingle.banner, result.getResult().getBanner());
    }

    @Test
    public void anAdultOrViolentBannerIsRefusedWithItsMessageUntilATapOnItReplacesItWithASafeOne() throws IOException {
        Store.User me = Backend.signedIn(Backend.account("unsafe@create.test", "Uma", "Unsafe"));
        CreateMingleActivity screen = open(null);
        form(screen, "Beach day", 10, 18);
        place(screen, "Plage", 43.2965, 5.3698);
        screen.etCircle.performClick();
        pick(0);

        photo(screen, Color.rgb(224, 172, 140));
        submit(screen);
        AlertDialog adult = dialog(screen.getString(R.string.adult_content_message));
        // The adult dialog has its own title; confirming dismisses it and leaves the screen open
        // for a new banner.
        assertEquals(screen.getString(R.string.adult_content), ((TextView) adult.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        tap(adult, DialogInterface.BUTTON_POSITIVE);

        // The banner now shows, so media taps the picture to replace it.
        photo(screen, Color.rgb(208, 16, 16));
        submit(screen);
        tap(dialog(screen.getString(R.string.violent_content_message)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        assertNull(newest(me));

        photo(screen, Color.rgb(30, 90, 200));
        // A check that cannot reach the server says so.
        Backend.unreachable(() -> {
            submit(screen);
            says(screen, R.string.response_error);
        });
        // Reachable again, the same passing banner goes through.
        submit(screen);
        MingleModelAdd result = noCalendar(screen);
        try (InputStream served = new URL(newest(me).banner).openStream()) {
            assertArrayEquals(Files.readAllBytes(screen.getBannerImageFile().toPath()), served.readAllBytes());
        }
        assertEquals(newest(me).banner, result.getResult().getBanner());
    }

    @Test
    public void aVideoBannerFromTheVideoPickerIsCheckedByItsMiddleFrameAndSent() throws IOException {
        Store.User me = Backend.signedIn(Backend.account("video@create.test", "Vic", "Video"));
        CreateMingleActivity screen = open(null);
        form(screen, "Street football", 15, 17);
        place(screen, "Stade", 48.8414, 2.253);
        screen.etCircle.performClick();
        pick(1);

        media(screen, R.id.img_gallery_video);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity videos = Robolectric.buildActivity(VideoActivity.class, picker).setup().get();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The clip's bytes are only copied, compared and served; the check reads the shadow's
        // registered duration and frame.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        Intent gallery = shadowOf(videos).getNextStartedActivityForResult().intent;
        assertEquals("video/*", gallery.getType());
        shadowOf(videos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        shadowOf(screen).receiveResult(picker, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        File copy = screen.getBannerVideoFile();
        // The screen keeps its own copy of the clip, byte for byte.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copy.toPath()));

        // A 7.5 s clip: the frame at 3 s is checked.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(screen, Uri.fromFile(copy)), MediaMetadataRetriever.METADATA_KEY_DURATION, "7500");
        Bitmap frame = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // The green frame passes the check.
        frame.eraseColor(Color.rgb(20, 160, 60));
        // Frame times are in microseconds. Both registrations are keyed by the copy, so they must
        // come after it exists and before submit.
        ShadowMediaMetadataRetriever.addFrame(copy.getPath(), 3_000_000L, frame);
        submit(screen);
        MingleModelAdd result = noCalendar(screen);
        Store.Mingle mingle = newest(me);
        assertEquals("video", mingle.bannerType);
        assertEquals(mingle.banner, result.getResult().getBanner());
        try (InputStream served = new URL(mingle.banner).openStream()) {
            assertArrayEquals(Files.readAllBytes(clip.toPath()), served.readAllBytes());
        }
    }

    @Test
    public void aMingleFromTheBoardIsCheckedByTheServerAndThenComesFirstOnTheBoard() {
        Store.User me = Backend.account("board@create.test", "Bo", "Board");
        Store.User host = Backend.account("board-host@create.test", "Hal", "Host");
        Store.Mingle over = TaltaRelActivityTest.mingle(host, "Last year's fair", "1");
        synchronized (store()) {
            // An end in the past makes this mingle show Expired.
            over.endDate = "2020-01-01 18:00:00";
        }
        TaltaRelActivityTest.mingle(host, "Street fair", "1");
        TaltaRelActivityTest.mingle(me, "Old plan", "0");
        TaltaRelActivity board = TaltaRelActivityTest.open(me);
        assertEquals("Expired", TaltaRelActivityTest.text(TaltaRelActivityTest.row(board, 2), R.id.tv_mingle_status));
        board.findViewById(R.id.btn_create_mingle).performClick();
        Intent create = shadowOf(board).getNextStartedActivityForResult().intent;
        CreateMingleActivity screen = open(create);
        // The end at 18:30 comes before the 20:00 start on the same day.
        form(screen, "Game night", 20, 18);
        place(screen, "Cafe Central", 48.2104, 16.3655);
        screen.etCircle.performClick();
        pick(1);

        // Ending before it starts on the same day: the server says no, the screen stays.
        submit(screen);
        tap(dialog(screen.getString(R.string.do_you_want_add_mingle)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("The mingle must end after it starts.", snackbar(screen, "The mingle must end after it starts."));
        assertFalse(screen.isFinishing());

        time(screen.etEndTime, 23, 30);
        submit(screen);
        MingleModelAdd result = noCalendar(screen);
        Store.Mingle mingle = newest(me);
        // Without a banner the type is text and the banner empty; position 1 is circle "2".
        assertEquals(List.of("Game night", "text", "", "2"), List.of(mingle.title, mingle.bannerType, mingle.banner, mingle.circleId));
        assertEquals(mingle.id, result.getResult().getId());
        // The board puts the returned mingle at the top and shifts the older rows down one.
        shadowOf(board).receiveResult(create, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Game night", TaltaRelActivityTest.text(TaltaRelActivityTest.row(board, 0), R.id.tv_title));
        assertEquals("Old plan", TaltaRelActivityTest.text(TaltaRelActivityTest.row(board, 1), R.id.tv_title));
        // The rows below are bound again, in other holders: a running mingle keeps no status line.
        View street = TaltaRelActivityTest.row(board, 2);
        assertEquals(List.of("Street fair", ""), List.of(TaltaRelActivityTest.text(street, R.id.tv_title), TaltaRelActivityTest.text(street, R.id.tv_mingle_status)));
        assertEquals("Expired", TaltaRelActivityTest.text(TaltaRelActivityTest.row(board, 3), R.id.tv_mingle_status));
    }

    @Test
    public void editingOwnMingleFromTheBoardFillsTheFormSendsTheChangeAndTellsParticipantsOfTheNewPlace() {
        Store.User me = Backend.account("edit@create.test", "Eda", "Edit");
        Store.User mate = Backend.account("edit-mate@create.test", "Max", "Mate");
        Store.Mingle mingle = TaltaRelActivityTest.mingle(me, "Plan A", "1");
        String banner;
        synchronized (store()) {
            // The banner is a stored file, so an edit can keep it; the mate joins as a participant
            // and is the one told of a place change.
            banner = mingle.banner = store().putFile("banner.png", "image/png", new byte[]{1, 2, 3});
            mingle.bannerType = "image";
            store().participate(mingle, mate, "1");
        }
        TaltaRelActivity board = TaltaRelActivityTest.open(me);
        // Choosing edit on the first row opens the form for a result.
        TaltaRelActivityTest.pick(board, 0, board.getString(R.string.edit));
        Intent edit = shadowOf(board).getNextStartedActivityForResult().intent;
        CreateMingleActivity screen = open(edit);
        // Idling lets the form fill from the intent before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.edit_mingle), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of("Plan A", "About Plan A", "2099-05-01", "10:00:00", "2099-05-01", "18:30:00", "Main Square 1", "Family",
                        screen.getString(R.string.public_), "6/140"),
                List.of(screen.etTitle.getText().toString(), screen.etDescription.getText().toString(), screen.etStartDate.getText().toString(),
                        screen.etStartTime.getText().toString(), screen.etEndDate.getText().toString(), screen.etEndTime.getText().toString(),
                        screen.etAddress.getText().toString(), screen.etCircle.getText().toString(), screen.etMinglePrivacy.getText().toString(),
                        screen.tvTitleCount.getText().toString()));
        // Circle and privacy cannot change in an edit; "6/140" counts the title's six characters.
        assertFalse(screen.etCircle.isEnabled());
        assertFalse(screen.etMinglePrivacy.isEnabled());
        assertEquals(View.VISIBLE, screen.imgMingle.getVisibility());
        // A start a day earlier keeps the mingle's end.
        screen.etStartDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 3 is April; the 30th falls a day before the end date, which
        // stays.
        picker.updateDate(2099, 3, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2099-04-30 2099-05-01", screen.etStartDate.getText() + " " + screen.etEndDate.getText());

        screen.etTitle.setText("Plan B");
        place(screen, "Prater", 48.2167, 16.3958);
        submit(screen);
        MingleModelAdd result = noCalendar(screen);
        assertEquals(mingle.id, result.getResult().getId());
        synchronized (store()) {
            // The edit renames the mingle and moves its place (latitude with seven decimals) but
            // keeps the banner and its type.
            assertEquals(List.of("Plan B", "Prater", "48.2167000", "image", banner),
                    List.of(mingle.title, mingle.address, mingle.latitude, mingle.bannerType, mingle.banner));
            // Still one mingle of mine: the edit changed it rather than adding one.
            assertEquals(1, store().mingles.stream().filter(row -> row.user == me).count());
            // The participant receives a LOCATION_CHANGE notification for this mingle.
            assertTrue(store().notifications.stream().anyMatch(row -> row.to() == mate && row.type().equals(Store.LOCATION_CHANGE) && row.mingle() == mingle));
        }
        shadowOf(board).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Back on the board, the edited mingle's row shows the new title.
        assertEquals("Plan B", TaltaRelActivityTest.text(TaltaRelActivityTest.row(board, 0), R.id.tv_title));
    }
}
