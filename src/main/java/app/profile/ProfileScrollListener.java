package app.profile;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.profile.ProfileActivity;

public final class ProfileScrollListener extends RecyclerView.OnScrollListener {

    public final ProfileActivity activity;
    public final LinearLayoutManager layoutManager;

    public ProfileScrollListener(ProfileActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Loads more once the last fully visible row is fifth from the end or later, e.g.
        // position 15 of 20; clearing hasMore stops repeat triggers until it is set again.
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= activity.mingles.size() - 5
                && activity.hasMore) {
            activity.hasMore = false;
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.fetchMingles(false);
        }
    }
}
