package app.belnonex;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.belnonex.BelnoNexActivity;

public final class BelnoNexScrollListener extends RecyclerView.OnScrollListener {

    public final BelnoNexActivity activity;
    public final LinearLayoutManager layoutManager;

    public BelnoNexScrollListener(BelnoNexActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Loads more once the last fully visible row is fifth from the end or later, e.g.
        // position 15 of 20; clearing hasMore stops repeat triggers until it is set again.
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= activity.getMatesList().size() - 5
                && activity.getHasMore()) {
            activity.setHasMore(false);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.loadMates(false);
        }
    }
}
