package app.imin;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.mingleimin.MingleImInActivity;

public final class ImInScrollListener extends RecyclerView.OnScrollListener {

    public final MingleImInActivity activity;
    public final LinearLayoutManager layoutManager;

    public ImInScrollListener(MingleImInActivity activity,
                              LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Loads more once the last fully visible row is fifth from the end or later, e.g.
        // position 15 of 20; clearing hasMore stops repeat triggers until it is set again.
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= activity.results.size() - 5
                && activity.hasMore) {
            activity.hasMore = false;
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.loadMingles(false);
        }
    }
}
