package app.details;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.mingle.MingleDetailsActivity;

public final class MingleDetailsScrollListener extends RecyclerView.OnScrollListener {

    public final MingleDetailsActivity activity;
    public final LinearLayoutManager layoutManager;

    public MingleDetailsScrollListener(MingleDetailsActivity activity,
                                LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Loads more once the last fully visible row is fifth from the end or later, e.g.
        // position 15 of 20; clearing hasMore stops repeat triggers until it is set again.
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= activity.comments.size() - 5
                && activity.hasMore) {
            activity.hasMore = false;
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.loadComments(false);
        }
    }
}
