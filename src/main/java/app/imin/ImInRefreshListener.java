/*
 * On a pull-to-refresh, restarts the activity's list from page 1 with empty results and reloads
 * with true.
 */
package app.imin;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltarel.mingleimin.MingleImInActivity;

public final class ImInRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final MingleImInActivity activity;

    public ImInRefreshListener(MingleImInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.page = 1;
        // Cleared so the scroll listener cannot ask for another page while this reload runs.
        activity.hasMore = false;
        activity.results.clear();
        activity.loadMingles(true);
    }
}
