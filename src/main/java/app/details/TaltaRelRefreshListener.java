/*
 * Swipe-to-refresh handler that passes every pull gesture to the activity's resetList. It does not
 * stop the refresh indicator itself.
 */
package app.details;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltarel.mingle.TaltaRelActivity;

public final class TaltaRelRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final TaltaRelActivity activity;

    @Override
    public final void onRefresh() {
        activity.resetList();
    }

    public TaltaRelRefreshListener(TaltaRelActivity activity) {
        this.activity = activity;
    }
}
