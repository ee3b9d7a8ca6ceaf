/*
 * Forwards each swipe-to-refresh gesture to the comments screen by calling
 * CommentsActivity.refresh with false, and keeps no state of its own.
 */
package app.comments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class PagingRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final CommentsActivity activity;

    @Override
    public final void onRefresh() {
        activity.refresh(false);

    }

    public PagingRefreshListener(CommentsActivity activity) {
        this.activity = activity;
    }

}
