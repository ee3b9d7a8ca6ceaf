package app.details;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.mingle.SearchResultActivity;

/**
 * Pages search results while scrolling; which list is measured depends on activity.searchType.
 */
public final class SearchResultScrollListener extends RecyclerView.OnScrollListener {
    public final SearchResultActivity activity;
    public final LinearLayoutManager layoutManager;

    public SearchResultScrollListener(SearchResultActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    // Loads the next page once the fifth item from the end is fully visible.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        w.m.c.i.e(recyclerView, "recyclerView");
        if (w.m.c.i.a(activity.searchType, "mingle")) {
            // This is an exact match on size minus five. With 20 results it fires only when item
            // 15 is the last fully visible one.
            if (layoutManager.findLastCompletelyVisibleItemPosition() == activity.mingleResults.size() - 5) {
                if (activity.canLoadMore) {
                    // Cleared before loading so later scroll callbacks cannot start a second page
                    // until canLoadMore is set true again.
                    this.activity.canLoadMore = false;
                    ProgressBar progressBar = activity.progressBar;
                    if (progressBar == null) {
                        w.m.c.i.l("progressBar");
                        throw null;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    activity.loadResults(false);
                }
            }
        } else {
            // Any search type other than "mingle" pages against otherResults.
            if (layoutManager.findLastCompletelyVisibleItemPosition() == activity.otherResults.size() - 5) {
                if (activity.canLoadMore) {
                    this.activity.canLoadMore = false;
                    ProgressBar progressBar = activity.progressBar;
                    if (progressBar == null) {
                        w.m.c.i.l("progressBar");
                        throw null;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    activity.loadResults(false);
                }
            }
        }
    }
}
