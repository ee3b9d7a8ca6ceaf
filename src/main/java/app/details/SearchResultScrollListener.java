package app.details;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.mingle.SearchResultActivity;

import java.util.Objects;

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

    // Loads the next page once the fifth item from the end or a later one is fully visible.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Objects.requireNonNull(recyclerView);
        if ("mingles".equals(activity.getSearchType())) {
            // With 20 results it fires once item 15 or a later one is the last fully visible one.
            if (layoutManager.findLastCompletelyVisibleItemPosition() >= activity.getMingles().size() - 5) {
                if (activity.getHasMoreItems()) {
                    // Cleared before loading so later scroll callbacks cannot start a second page
                    // until hasMoreItems is set true again.
                    this.activity.setHasMoreItems(false);
                    ProgressBar progressBar = activity.getProgressBar();
                    progressBar.setVisibility(View.VISIBLE);
                    activity.loadResults(false);
                }
            }
        } else {
            // Any search type other than "mingles" pages against mates.
            if (layoutManager.findLastCompletelyVisibleItemPosition() >= activity.getMates().size() - 5) {
                if (activity.getHasMoreItems()) {
                    this.activity.setHasMoreItems(false);
                    ProgressBar progressBar = activity.getProgressBar();
                    progressBar.setVisibility(View.VISIBLE);
                    activity.loadResults(false);
                }
            }
        }
    }
}
