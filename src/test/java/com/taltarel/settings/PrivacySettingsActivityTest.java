/*
 * Checks the privacy screen against a signed-in user's stored settings, opening it with the extra
 * "type" set to "is_privacy" or "is_notification". The field test reads a stored audience into row
 * 0 and changes it through the row's single-choice dialog. It then expects the new value in the
 * store and in shared preferences under "p_" plus the key. The notification test flips one switch
 * and expects "0" under "n_" plus the key, while other categories keep their values.
 */
package com.taltarel.settings;

import static com.taltarel.settings.SettingsActivityTest.dialogAfter;
import static com.taltarel.settings.SettingsActivityTest.prefs;
import static com.taltarel.settings.SettingsActivityTest.snackbar;
import static com.taltarel.settings.SettingsActivityTest.stored;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest {

    /**
     * Signs the user in before setup(), so the screen is created with that session.
     */
    private static PrivacySettingsActivity open(Store.User user, String type) {
        Backend.signedIn(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacySettingsActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(PrivacySettingsActivity.class, intent).setup().get();
    }

    /**
     * Scrolls first and then drains the main looper so the RecyclerView lays out a view for that
     * position. Without the idle, findViewByPosition can return null.
     */
    private static View row(PrivacySettingsActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void eachFieldsAudienceIsChosenInItsDialogAndKept() {
        Store.User user = Backend.account("privacy.fields@example.com", "Ann", "Lee");
        // Written while holding the store's monitor, so the change doesn't interleave with other
        // code synchronizing on the same store; row 0 must then show "0" as only_me.
        synchronized (Backend.start().store) {
            user.privacy.put("email", "0");
        }
        PrivacySettingsActivity screen = open(user, "is_privacy");
        View email = row(screen, 0);
        assertEquals(screen.getString(R.string.only_me), ((TextView) email.findViewById(R.id.tv_status)).getText().toString());

        email.performClick();
        AlertDialog dialog = dialogAfter(null);
        // The dialog maps the stored value to a list position: "0" is checked at position 2.
        // Confirming without a change still saves and leaves "0".
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Your privacy settings were saved.", snackbar(screen));
        assertEquals("0", stored(() -> user.privacy.get("email")));
        assertEquals("0", prefs().getString("p_email", ""));

        row(screen, 0).performClick();
        AlertDialog again = dialogAfter(dialog);
        // Choosing position 1 stores "2", which row 0 then shows as the mates label.
        again.getListView().performItemClick(again.getListView().getChildAt(1), 1, 1);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Your privacy settings were saved.", snackbar(screen));
        assertEquals("2", stored(() -> user.privacy.get("email")));
        assertEquals("2", prefs().getString("p_email", ""));
        assertEquals(screen.getString(R.string.mates), ((TextView) row(screen, 0).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void eachNotificationCategoryIsToggledAndKept() {
        Store.User user = Backend.account("privacy.notifications@example.com", "Ann", "Lee");
        PrivacySettingsActivity screen = open(user, "is_notification");
        SwitchCompat comments = row(screen, 3).findViewById(R.id.switch_on_off);
        assertEquals(screen.getString(R.string.comment), ((TextView) row(screen, 3).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(true, comments.isChecked());
        // Marks the switch pressed, as a real touch would, before the click toggles it from on to
        // off.
        comments.setPressed(true);
        comments.performClick();
        assertEquals("Your notification settings were saved.", snackbar(screen));
        assertEquals("0", stored(() -> user.notification.get("comment")));
        assertEquals("0", prefs().getString("n_comment", ""));
        // Only the tapped category changes; chat keeps its "1".
        assertEquals("1", stored(() -> user.notification.get("chat")));
    }
}
