/*
 * Tests the search form and its results screen. Helpers put users with interests and places, and
 * mingles with a day and coordinates, into the shared store. They then fill SearchActivity as a
 * user would: typing, the place picker's answer, date dialogs and the seek bar. Submit builds
 * SearchResultActivity from the intent the form started, and shown reads what its list or its
 * empty text displays. Rows are read from a list laid out 60000 px tall, so every adapter position
 * has a bound holder.
 */
package com.taltarel.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.custom.bubbleseekbar.BubbleSeekBar;
import com.taltarel.profile.ProfileActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    static final Store store = Backend.start().store;

    /** An account that chose these interests, at this place ("" = none stored). */
    static Store.User account(String email, String first, String last, String latitude, String longitude, String... interests) {
        // Interests are ids given as strings. When latitude is empty neither coordinate is stored,
        // and the longitude argument is ignored.
        Store.User user = Backend.account(email, first, last);
        synchronized (store) {
            user.interests.addAll(List.of(interests));
            if (!latitude.isEmpty()) {
                user.profile.put("latitude", latitude);
                user.profile.put("longitude", longitude);
            }
        }
        return user;
    }

    /**
     * Gives the mingle a 10:00 to 18:00 window on the given "yyyy-MM-dd" day and the given
     * coordinates; the mingle is returned so callers can change more fields.
     */
    static Store.Mingle mingle(Store.User owner, String title, String day, String latitude, String longitude) {
        Store.Mingle mingle = TaltaRelActivityTest.mingle(owner, title, "1");
        synchronized (store) {
            mingle.startDate = day + " 10:00:00";
            mingle.endDate = day + " 18:00:00";
            mingle.latitude = latitude;
            mingle.longitude = longitude;
        }
        return mingle;
    }

    /** The search form, its interests loaded. */
    static SearchActivity open(Store.User user) {
        Backend.signedIn(user);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The adapter is set only once the user's interests have loaded, so waiting for it means
        // the interest rows exist.
        Backend.await(() -> list(screen).getAdapter() != null);
        return screen;
    }

    static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /** Row i of the screen's list, laid out with every row on screen. */
    static View row(Activity screen, int i) {
        // The looper is idled first so pending adapter changes are applied before the layout. The
        // tall layout binds every row; otherwise findViewHolderForAdapterPosition returns null for
        // an off-screen position and itemView throws.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(screen);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 60000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The interests offered, a "+" before each checked one. */
    static List<String> interests(SearchActivity screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(screen).getAdapter().getItemCount(); i++) {
            CheckBox box = row(screen, i).findViewById(R.id.cb_interest);
            // E.g. after checking "All" the list reads "+All", "+Music", "+Travel".
            names.add((box.isChecked() ? "+" : "") + box.getText());
        }
        return names;
    }

    static void text(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the address field and answers as the place picker does. */
    static void place(SearchActivity screen, String latitude, String longitude, String address) {
        screen.findViewById(R.id.et_address).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The answer is delivered with the same intent and request code 9 the screen used, so its
        // result handler takes the picker's string extras.
        assertEquals(9, picker.requestCode);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("address", address));
    }

    /** Taps a date field and picks the day in its dialog; returns the dialog. */
    static DatePickerDialog date(SearchActivity screen, int id, int year, int month, int day) {
        screen.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is passed as 4 and the field shows
        // "2099-05-10".
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's date listener finish writing the field before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps submit and opens the results it starts; waits for the first page. */
    static SearchResultActivity submit(SearchActivity screen) {
        // Calls the click handler directly; any view serves as its argument.
        screen.onClickSubmit(screen.findViewById(R.id.coordinator_layout));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // The shimmer is hidden once the first page, or the empty result, has arrived.
        Backend.await(() -> results.shimmerLayout.getVisibility() == View.GONE);
        return results;
    }

    /** What the results show: the rows' titles or names, or the "no data" text. */
    static List<String> shown(SearchResultActivity results) {
        List<String> shown = new ArrayList<>();
        // When the empty text is visible it is the only entry; otherwise each row gives tv_name
        // for a mate search and tv_title for a mingle search.
        if (results.tvNoData.getVisibility() == View.VISIBLE) shown.add(results.tvNoData.getText().toString());
        else for (int i = 0; i < list(results).getAdapter().getItemCount(); i++) {
            View row = row(results, i);
            shown.add(((TextView) row.findViewById(results.getSearchType().equals("mates") ? R.id.tv_name : R.id.tv_title)).getText().toString());
        }
        return shown;
    }

    @Test
    public void formOffersMyInterestsTypesAPlaceWithItsDistanceDatesAndClears() {
        // The account chose interests "1" and "3", which appear as Music and Travel after an "All"
        // entry.
        SearchActivity screen = open(account("search-form@example.com", "Sam", "Former", "", "", "1", "3"));
        assertEquals(List.of("All", "Music", "Travel"), interests(screen));
        // Checking All checks every interest; unchecking one clears All; checking it again
        // completes the set, and All is checked once more.
        row(screen, 0).findViewById(R.id.cb_interest).performClick();
        assertEquals(List.of("+All", "+Music", "+Travel"), interests(screen));
        row(screen, 2).findViewById(R.id.cb_interest).performClick();
        assertEquals(List.of("All", "+Music", "Travel"), interests(screen));
        row(screen, 2).findViewById(R.id.cb_interest).performClick();
        assertEquals(List.of("+All", "+Music", "+Travel"), interests(screen));

        // A mate search has no dates, so the calendar row hides.
        screen.findViewById(R.id.rb_mates).performClick();
        assertEquals("mates", screen.getSearchType());
        assertEquals(View.GONE, screen.llCalendar.getVisibility());
        screen.findViewById(R.id.rb_mingles).performClick();
        assertEquals("mingles", screen.getSearchType());
        assertEquals(View.VISIBLE, screen.llCalendar.getVisibility());

        // The distance row stays hidden until a place is chosen.
        assertEquals(View.GONE, screen.llDistance.getVisibility());
        place(screen, "48.2081743", "16.3738189", "Main Square 1");
        assertEquals("Main Square 1", text(screen, R.id.et_address));
        assertEquals(View.VISIBLE, screen.llDistance.getVisibility());
        screen.findViewById(R.id.rb_miles).performClick();
        assertEquals("miles", screen.getDistanceUnit());
        screen.findViewById(R.id.rb_km).performClick();
        assertEquals("km", screen.getDistanceUnit());

        date(screen, R.id.et_start_date, 2099, 5, 10);
        assertEquals("2099-05-10", text(screen, R.id.et_start_date));
        DatePickerDialog end = date(screen, R.id.et_end_date, 2099, 5, 12);
        assertEquals("2099-05-12", text(screen, R.id.et_end_date));
        // The end picker starts at the start date; a start after the end clears the end.
        assertEquals("2099-05-10", new java.text.SimpleDateFormat("yyyy-MM-dd").format(end.getDatePicker().getMinDate()));
        // A start of 20 May is after the end of 12 May, so the end is emptied.
        date(screen, R.id.et_start_date, 2099, 5, 20);
        assertEquals("", text(screen, R.id.et_end_date));

        text(screen, R.id.et_search, "picnic");
        ((BubbleSeekBar) screen.findViewById(R.id.bubble_seekBar)).setProgress(30);
        // Clear empties the text fields, sets the seek bar back to 1, hides the distance row and
        // unchecks every interest.
        shadowOf(screen).clickMenuItem(R.id.action_clear);
        assertEquals("", text(screen, R.id.et_search) + text(screen, R.id.et_address) + text(screen, R.id.et_start_date));
        assertEquals(1, ((BubbleSeekBar) screen.findViewById(R.id.bubble_seekBar)).getProgress());
        assertEquals(View.GONE, screen.llDistance.getVisibility());
        assertEquals(List.of("All", "Music", "Travel"), interests(screen));
    }

    @Test
    public void submitSendsTheFormAndTheStandInFiltersByKeywordInterestDatesAndDistance() {
        Store.User me = account("search-submit@example.com", "Sue", "Submit", "", "", "1", "2");
        Store.User music = account("search-music@example.com", "Mo", "Music", "", "", "1");
        Store.User books = account("search-books@example.com", "Bo", "Books", "", "", "7");
        // For the first search only "Quokka picnic" may match. "Quokka reading" belongs to an
        // account with another interest. The hike lies about 13 km off, Salzburg is far, next
        // month falls outside the dates, one mingle is deleted and one has privacy "0". "Picnic"
        // has the keyword in neither title nor description.
        mingle(music, "Quokka picnic", "2099-05-01", "48.2081743", "16.3738189");
        mingle(books, "Quokka reading", "2099-05-01", "48.2081743", "16.3738189");
        // About 13 km from the square: out of 10 km, within 10 miles.
        mingle(music, "Quokka hike", "2099-05-02", "48.3250000", "16.3738189");
        mingle(music, "Quokka in Salzburg", "2099-05-01", "47.8095", "13.0550");
        mingle(music, "Quokka next month", "2099-06-01", "48.2081743", "16.3738189");
        mingle(music, "Quokka called off", "2099-05-01", "48.2081743", "16.3738189").deletedAt = Store.now();
        synchronized (store) {
            mingle(music, "Quokka only me", "2099-05-01", "48.2081743", "16.3738189").privacy = "0";
            mingle(music, "Picnic", "2099-05-01", "48.2081743", "16.3738189").description = "No marsupials";
        }
        SearchActivity screen = open(me);
        // Typed with spaces around it; the intent carries "quokka" trimmed.
        text(screen, R.id.et_search, "  quokka ");
        // Checks only Music, the first of the user's interests.
        row(screen, 1).findViewById(R.id.cb_interest).performClick();
        place(screen, "48.2081743", "16.3738189", "Main Square 1");
        ((BubbleSeekBar) screen.findViewById(R.id.bubble_seekBar)).setProgress(10);
        date(screen, R.id.et_start_date, 2099, 4, 30);
        date(screen, R.id.et_end_date, 2099, 5, 2);
        SearchResultActivity results = submit(screen);
        Intent sent = results.getIntent();
        // Distance "10" is the seek bar value, sent as km because km is the unit chosen.
        assertEquals("mingles|quokka|2099-04-30|2099-05-02|48.2081743|16.3738189|10", String.join("|", sent.getStringExtra("type"),
                sent.getStringExtra("keyword"), sent.getStringExtra("start_date"), sent.getStringExtra("end_date"),
                sent.getStringExtra("latitude"), sent.getStringExtra("longitude"), sent.getStringExtra("distance")));
        assertEquals(List.of("Quokka picnic"), shown(results));

        // Ten miles are sent as km; "All" sends every interest.
        screen.findViewById(R.id.rb_miles).performClick();
        row(screen, 0).findViewById(R.id.cb_interest).performClick();
        results = submit(screen);
        // With miles chosen, 10 is sent as 10 × 1.60934 = 16.0934 km.
        assertEquals(16.0934, Double.parseDouble(results.getIntent().getStringExtra("distance")), 1e-9);
        // At 16.09 km the hike, about 13 km away, now matches, and All brings in the reading; rows
        // are newest first.
        assertEquals(List.of("Quokka hike", "Quokka reading", "Quokka picnic"), shown(results));
    }

    @Test
    public void mingleResultsAreBoardRowsThatPageRefreshOpenAndSayWhenNothingMatches() throws Exception {
        Store.User me = account("search-rows@example.com", "Rob", "Rows", "", "");
        Store.User owner = account("search-rows-owner@example.com", "Ola", "Owner", "", "");
        // Twelve matches need two pages; newest first, "Wombat 12" heads page one.
        for (int i = 1; i <= 12; i++) mingle(owner, "Wombat " + i, "2099-05-01", "48.2", "16.3");
        SearchActivity screen = open(me);
        text(screen, R.id.et_search, "wombat");
        SearchResultActivity results = submit(screen);
        assertEquals(10, results.getMingles().size());
        assertEquals("Wombat 12", shown(results).get(0));
        assertEquals("Ola Owner", ((TextView) row(results, 0).findViewById(R.id.tv_name)).getText().toString());
        // Scrolls in 40 px steps, idling the looper and sleeping briefly so the background load
        // can run, until the count leaves 10.
        for (int step = 0; step < 200 && results.getMingles().size() == 10; step++) {
            list(results).scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Backend.await(() -> results.getMingles().size() == 12);
        assertEquals("Wombat 1", results.getMingles().get(11).getTitle());

        mingle(owner, "Wombat 13", "2099-05-01", "48.2", "16.3");
        // No swipe gesture is made, so the refresh listener is read from SwipeRefreshLayout's
        // private field and called directly; the reload starts again at page one with the new
        // mingle on top.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(results.swipeRefreshLayout)).onRefresh();
        Backend.await(() -> !results.getMingles().isEmpty() && results.getMingles().get(0).getTitle().equals("Wombat 13"));
        assertEquals(10, results.getMingles().size());
        // A fast scroll past the fifth row from the end loads the next page too.
        list(results).scrollToPosition(9);
        Backend.await(() -> results.getMingles().size() > 10);

        // The comments area opens MingleDetailsActivity for a result with code 7, passing the
        // mingle as JSON in "single_object".
        row(results, 0).findViewById(R.id.ll_comments).performClick();
        ShadowActivity.IntentForResult details = shadowOf(results).getNextStartedActivityForResult();
        assertEquals(MingleDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(7, details.requestCode);
        assertEquals("is_comments", details.intent.getStringExtra("type"));
        assertTrue(details.intent.getStringExtra("single_object").contains("\"title\":\"Wombat 13\""));

        // The same form screen is reused; each submit starts a new results activity.
        text(screen, R.id.et_search, "numbat");
        SearchResultActivity none = submit(screen);
        assertEquals(List.of("No mingles found."), shown(none));
        // Tapping the text searches again.
        mingle(owner, "Numbat walk", "2099-05-01", "48.2", "16.3");
        none.tvNoData.performClick();
        // The empty text's tap runs the search again, and the new mingle is found.
        Backend.await(() -> none.getMingles().size() == 1);
        assertEquals(List.of("Numbat walk"), shown(none));
    }

    @Test
    public void mateResultsFilterByNameInTheToolbarAndOpenTheProfile() throws Exception {
        // The searcher is also named Quillon but is not in the results, and has a place and
        // interests for the last search.
        Store.User me = account("search-mates@example.com", "Quillon", "Me", "48.2081743", "16.3738189", "1", "3");
        Store.User ada = account("search-ada@example.com", "Ada", "Quillon", "48.2100000", "16.3700000", "1");
        account("search-bea@example.com", "Bea", "Quillon", "48.2100000", "16.3700000", "2");
        Store.User cy = account("search-cy@example.com", "Quillon", "Cy", "", "", "1");
        account("search-di@example.com", "Di", "Quillon", "47.8095", "13.0550", "1");
        synchronized (store) {
            // Ada is marked verified with "1"; Cy has no value at all.
            ada.accountVerified = "1";
            cy.accountVerified = null;
        }
        SearchActivity screen = open(me);
        screen.findViewById(R.id.rb_mates).performClick();
        text(screen, R.id.et_search, "quillon");
        SearchResultActivity results = submit(screen);
        // Names match by first or last name; the rows follow the order the accounts were created.
        assertEquals(List.of("Ada Quillon", "Bea Quillon", "Quillon Cy", "Di Quillon"), shown(results));
        // Only Ada is verified; Cy's result comes without the flag.
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(row(results, 0).findViewById(R.id.img_verified).getVisibility(),
                row(results, 2).findViewById(R.id.img_verified).getVisibility()));

        Toolbar toolbar = results.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        // The toolbar filter ignores case: "CY" matches "Quillon Cy".
        search.setQuery("CY", false);
        assertEquals(List.of("Quillon Cy"), shown(results));
        // A reload that lands while the name stands in the box keeps the filter.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(results.swipeRefreshLayout)).onRefresh();
        // Waits for both the reloaded 4 mates and the hidden shimmer, so the filter is checked
        // after the new list has been shown.
        Backend.await(() -> results.getMates().size() == 4 && results.shimmerLayout.getVisibility() == View.GONE);
        assertEquals(List.of("Quillon Cy"), shown(results));
        search.setQuery("", false);
        // An empty query shows all 4 again.
        assertEquals(4, list(results).getAdapter().getItemCount());
        row(results, 0).performClick();
        Intent profile = shadowOf(results).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // A row tap opens the profile by the mate's id.
        assertEquals(ada.id, profile.getStringExtra("user_id"));

        // Music within 10 km of the square: only Ada (Bea chose another interest, Cy keeps no place, Di is far).
        screen.findViewById(R.id.rb_mingles).performClick();
        screen.findViewById(R.id.rb_mates).performClick();
        text(screen, R.id.et_search, "quillon");
        // Checks only Music, as in the mingle search.
        row(screen, 1).findViewById(R.id.cb_interest).performClick();
        place(screen, "48.2081743", "16.3738189", "Main Square 1");
        ((BubbleSeekBar) screen.findViewById(R.id.bubble_seekBar)).setProgress(10);
        assertEquals(List.of("Ada Quillon"), shown(submit(screen)));
        text(screen, R.id.et_search, "nobody");
        // A mate search with no match shows its own empty text.
        assertEquals(List.of("No mates found."), shown(submit(screen)));
    }
}
