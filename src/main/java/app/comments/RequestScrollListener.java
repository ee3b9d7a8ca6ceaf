package app.comments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.request.ManageRequestActivity;

/**
 * Loads the next page of requests near the end of the list. With 30 results it fires once the
 * last fully visible position is 25 or later.
 */
public final class RequestScrollListener extends RecyclerView.OnScrollListener {
    public final ManageRequestActivity activity;

    public final LinearLayoutManager layoutManager;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Load the next page once the list is scrolled to five items before its end
        if (this.layoutManager.findLastCompletelyVisibleItemPosition() >= this.activity.getResults().size() - 5 && this.activity.getHasMore()) {
            // hasMore is cleared first, so repeated scroll callbacks do not start overlapping
            // loads before the loader sets it again.
            this.activity.setHasMore(false);
            ProgressBar progressBar = this.activity.getProgressBar();
            // The spinner is shown before the request starts.
            progressBar.setVisibility(View.VISIBLE);
            // Only the exact string "is_circle" selects circle requests. Any other value,
            // including null, loads participate requests.
            if ("is_circle".equals(this.activity.getRequestType())) {
                this.activity.loadCircleRequests(false);
            } else {
                this.activity.loadParticipateRequests(false);
            }
        }
    }

    public RequestScrollListener(ManageRequestActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }
}
