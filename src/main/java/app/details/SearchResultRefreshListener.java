/*
 * On pull-to-refresh, resets the search results to page 1 and loads them again.
 */
package app.details;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltarel.mingle.SearchResultActivity;

public final class SearchResultRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SearchResultActivity activity;

    @Override
    public final void onRefresh() {
        // The paging state, the mingles and the mates are all reset, and the adapter is detached,
        // before loadResults(true). The reload therefore starts from empty lists, with no old
        // adapter still showing the cleared data.
        this.activity.setPage(1);
        this.activity.setHasMoreItems(false);
        this.activity.getMingles().clear();
        this.activity.getMates().clear();
        RecyclerView recyclerView = this.activity.getRecyclerView();
        recyclerView.setAdapter(null);
        this.activity.loadResults(true);
    }

    public SearchResultRefreshListener(SearchResultActivity activity) {
        this.activity = activity;
    }
}
