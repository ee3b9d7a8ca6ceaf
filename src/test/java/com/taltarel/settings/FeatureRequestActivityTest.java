/*
 * Drives the feature-request screen under Robolectric. It blanks each required field in turn, taps
 * the view whose text is the submit string, and expects that field's snackbar before filling the
 * field in. With all three fields filled, one more tap must close the screen, show a thank-you
 * toast and leave a row in the store tied to the signed-in user.
 */
package com.taltarel.settings;

import static com.taltarel.settings.SettingsActivityTest.find;
import static com.taltarel.settings.SettingsActivityTest.snackbar;
import static com.taltarel.settings.SettingsActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeatureRequestActivityTest {

    @Test
    public void aFeatureRequestIsCheckedSentKeptAndTheScreenCloses() {
        Store.User user = Backend.signedIn(Backend.account("feature.request@example.com", "Ann", "Lee"));
        FeatureRequestActivity screen = Robolectric.buildActivity(FeatureRequestActivity.class).setup().get();
        View submit = find(screen.findViewById(R.id.coordinator_layout), 0, screen.getString(R.string.submit));
        // Each row is {message resource, field, valid text}. The loop passes only if the screen
        // checks title, summary and request in this order and treats whitespace as empty: earlier
        // fields are already filled and later ones are still empty.
        Object[][] steps = {
                {R.string.pls_enter_title, screen.getEtTitle(), "Dark mode"},
                {R.string.pls_enter_short_summary, screen.getEtShortSummary(), "A dark theme"},
                {R.string.pls_enter_improvement_request, screen.getEtImprovementRequest(), "Please add a dark theme for the night."}};
        for (Object[] step : steps) {
            ((TextView) step[1]).setText(" ");
            submit.performClick();
            assertEquals(screen.getString((Integer) step[0]), snackbar(screen));
            ((TextView) step[1]).setText((String) step[2]);
        }
        assertFalse(screen.isFinishing());
        submit.performClick();
        // The send finishes asynchronously, so waiting for isFinishing is what orders the toast
        // and store checks after it.
        Backend.await(screen::isFinishing);
        assertEquals("Thank you, your feature request was sent.", ShadowToast.getTextOfLatestToast());
        // Rows are matched by reference, so only the one attached to this very User object counts;
        // get() throws if none was stored.
        Store.FeatureRequest kept = stored(() -> Backend.start().store.featureRequests.stream().filter(row -> row.user() == user).findFirst().get());
        assertEquals("Dark mode", kept.title());
        assertEquals("A dark theme", kept.summary());
        assertTrue(kept.request().startsWith("Please add"));
    }
}
