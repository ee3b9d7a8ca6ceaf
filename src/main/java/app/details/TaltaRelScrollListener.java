package app.details;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.mingle.TaltaRelActivity;

import java.util.Objects;

/**
 * Pages the board list while scrolling.
 */
public final class TaltaRelScrollListener extends RecyclerView.OnScrollListener {
    public final TaltaRelActivity activity;
    public final LinearLayoutManager layoutManager;

    // Loads the next page once the fifth item from the end or a later one is fully visible.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Objects.requireNonNull(recyclerView);
        // With 30 mingles it fires once item 25 or a later one is the last fully visible one, so a
        // fast scroll past item 25 loads too.
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= (activity.getMingles().size() - 5)) {
            if (activity.getHasMorePages()) {
                // Cleared first so repeated scroll callbacks cannot start overlapping fetches.
                activity.setHasMorePages(false);
                ProgressBar progressBar = activity.getProgressBar();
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
