package app.comments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltarel.request.ManageRequestActivity;

/**
 * Pull-to-refresh for the requests list. It passes false, where a type change passes true.
 */
public final class RequestRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ManageRequestActivity activity;

    @Override
    public final void onRefresh() {
        ManageRequestActivity manageRequestActivity = this.activity;
        int defaultValue = ManageRequestActivity.defaultValue;
        // The current requestType is kept, so only that list reloads.
        manageRequestActivity.reloadRequests(false);

    }

    public RequestRefreshListener(ManageRequestActivity activity) {
        this.activity = activity;
    }
}
