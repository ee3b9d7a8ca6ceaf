/*
 * Starts loading the next comments page as the list nears its end. It uses the isLoading flag on
 * CommentsActivity as a gate: the flag is cleared, the progress bar is shown, and then
 * fetchComments(false) is called.
 */
package app.comments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class PagingScrollListener extends RecyclerView.OnScrollListener {
    public final CommentsActivity activity;

    public final LinearLayoutManager layoutManager;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Load the next page once the list is scrolled to five items before its end
        if (this.layoutManager.findLastCompletelyVisibleItemPosition() == activity.getComments().size() - 5 && this.activity.isLoading) {
            // Later scroll events fail the check until the flag is set true again. With 30
            // comments, the check passes only on an event where the last fully visible position is
            // exactly 25.
            this.activity.isLoading = false;
            ProgressBar progressBar = this.activity.getProgressBar();
            progressBar.setVisibility(View.VISIBLE);
            this.activity.fetchComments(false);
        }
    }

    public PagingScrollListener(CommentsActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }
}
