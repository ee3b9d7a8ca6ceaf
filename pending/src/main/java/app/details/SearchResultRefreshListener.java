package app.details;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltarel.mingle.SearchResultActivity;

import w.m.c.i;

public final class SearchResultRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SearchResultActivity activity;

    @Override
    public final void onRefresh() {
        // Paging state and both lists are reset so the reload starts again from page 1.
        this.activity.currentPage = 1;
        this.activity.isLastPage = false;
        this.activity.searchResults.clear();
        this.activity.displayedResults.clear();
        RecyclerView recyclerView = this.activity.recyclerView;
        if (recyclerView == null) {
            i.l("recyclerView");
            throw null;
        } else {
            // The adapter is removed before the reload.
            recyclerView.setAdapter(null);
            this.activity.loadSearchResults(true);
        }
    }

    public SearchResultRefreshListener(SearchResultActivity activity) {
        this.activity = activity;
    }
}
