/*
 * Drives the interest picker that opens right after a first social sign-in. The test loads the
 * interest grid and checks that submitting with nothing chosen is refused. It then filters the
 * grid through the toolbar search and toggles interests by tapping their images, including one
 * chosen while the filter is active. A final submit must save exactly the chosen ids to the store,
 * set the "is_interest" preference and move on to the no-circles screen. Rows are only bound after
 * a layout pass, so the helpers measure and lay out the grid before every lookup.
 */
package com.taltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectInterestActivityTest {

    private static TextView row(RecyclerView grid, int position) {
        // Without an exact measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title);
    }

    private static void tap(RecyclerView grid, String name) {
        // Scans every position in the current adapter, which holds only the matching rows while a
        // search is active. A name that is not found fails the test.
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            TextView title = row(grid, position);
            if (title.getText().toString().equals(name)) {
                ((View) title.getParent()).findViewById(R.id.img_interest).performClick();
                return;
            }
        }
        throw new AssertionError("No row " + name);
    }

    private static String snackbar(SelectInterestActivity activity) {
        // The snackbar view appears asynchronously, so its text is read only once the view exists.
        Backend.await(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void pickingInterestsSavesExactlyThoseAndGoesOnToNoCircles() {
        String email = "ivy.interests@mates.test";
        // Starts from the intent the sign-in screen produced, so the activity sees the same extras
        // a real launch would give it.
        Intent next = SignInActivitySocialTest.signInWithGoogle(email);
        SelectInterestActivity activity = Robolectric.buildActivity(SelectInterestActivity.class, next).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        Backend.await(() -> grid.getAdapter() != null);
        assertEquals(8, grid.getAdapter().getItemCount());
        // Eight interests are laid out in three columns with Music first. Waiting for its image
        // ensures the pictures have been fetched before the grid is used.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        TextView music = row(grid, 0);
        assertEquals("Music", music.getText().toString());
        ImageView image = ((View) music.getParent()).findViewById(R.id.img_interest);
        Backend.await(() -> image.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.please_select_interest), snackbar(activity));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // The query "OO" leaves two rows, one of them Books, and a choice made under the filter
        // must survive clearing it.
        search.setQuery("OO", false);
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(grid, "Books");
        search.setQuery("", false);
        assertEquals(8, grid.getAdapter().getItemCount());
        tap(grid, "Music");
        tap(grid, "Travel");
        // Music is tapped twice, so it ends up unchosen and only Books and Travel remain.
        tap(grid, "Music");

        activity.findViewById(R.id.btn_submit).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NoCirclesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Store store = Backend.start().store;
        synchronized (store) {
            // Sorting makes the check independent of the order in which the ids were stored; the
            // two ids are the ones saved for Books and Travel.
            assertEquals(List.of("3", "7"), store.user(email).interests.stream().sorted().toList());
        }
        assertEquals("Y", activity.getSharedPreferences("TaltaRel", 0).getString("is_interest", ""));
    }
}
