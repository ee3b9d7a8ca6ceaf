/*
 * Forwards each swipe-to-refresh gesture on the request management screen to
 * ManageRequestActivity.reloadRequests with false, and holds no other state.
 */
package app.comments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltarel.request.ManageRequestActivity;

public final class RequestRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ManageRequestActivity activity;

    @Override
    public final void onRefresh() {
        this.activity.reloadRequests(false);

    }

    public RequestRefreshListener(ManageRequestActivity activity) {
        this.activity = activity;
    }
}
