package app.details;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.mingle.TaltaRelActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pages the board list while scrolling.
 */
public final class TaltaRelScrollListener extends RecyclerView.OnScrollListener {
    public final TaltaRelActivity activity;
    public final LinearLayoutManager layoutManager;

    // Loads the next page once the fifth item from the end is fully visible.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // This is an exact match on size minus five. With 30 mingles it fires only when item 25 is
        // the last fully visible one.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == (activity.getMingles().size() - 5)) {
            if (activity.getHasMorePages()) {
                // Cleared first so repeated scroll callbacks cannot start overlapping fetches.
                activity.setHasMorePages(false);
                ProgressBar progressBar = activity.progressBar;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                progressBar.setVisibility(View.VISIBLE);
                activity.fetchMingles(false);
            }
        }
    }

    public TaltaRelScrollListener(TaltaRelActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }
}
