/*
 * Loads the next page of notifications as the list nears its end. The activity's hasMore flag
 * works as a gate: it is cleared here before loading, so further scroll events cannot start a
 * second load. It must be set true again before another page can load.
 */
package app.details;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.mingle.NotificationLogActivity;

import java.util.Objects;

public final class PaginationScrollListener extends RecyclerView.OnScrollListener {
    public final NotificationLogActivity activity;
    public final LinearLayoutManager layoutManager;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Objects.requireNonNull(recyclerView);
        // This is -1 when no item is fully visible. With five or fewer items the threshold is zero
        // or negative, so even -1 passes. For example, 3 items give 3 - 5 = -2, and -1 >= -2.
        int lastVisibleItemPosition = this.layoutManager.findLastCompletelyVisibleItemPosition();
        // Triggers once the last fully visible position is five before the end or later, e.g.
        // position 15 of 20 items.
        if (lastVisibleItemPosition >= this.activity.notifications.size() - 5) {
            if (this.activity.hasMore) {
                this.activity.hasMore = false;
                ProgressBar progressBar = this.activity.getProgressBar();
                // The progress bar is shown before the load starts.
                progressBar.setVisibility(View.VISIBLE);
                this.activity.loadNotifications(false);
            }
        }
    }

    public PaginationScrollListener(NotificationLogActivity activity, LinearLayoutManager layoutManager) {
        super();
        this.activity = activity;
        this.layoutManager = layoutManager;
    }
}
