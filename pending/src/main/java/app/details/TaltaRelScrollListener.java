package app.details;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.mingle.TaltaRelActivity;

/**
 * Pages the board list while scrolling.
 */
public final class TaltaRelScrollListener extends RecyclerView.OnScrollListener {
    public final TaltaRelActivity activity;
    public final LinearLayoutManager layoutManager;

    // Loads the next page once the fifth item from the end is fully visible.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        w.m.c.i.e(recyclerView, "recyclerView");
        // This is an exact match on size minus five. With 30 mingles it fires only when item 25 is
        // the last fully visible one.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == (activity.mingles.size() - 5)) {
            if (activity.hasMorePages) {
                // Cleared first so repeated scroll callbacks cannot start overlapping fetches.
                activity.hasMorePages = false;
                ProgressBar progressBar = activity.progressBar;
                if (progressBar == null) {
                    w.m.c.i.l("progressBar");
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
