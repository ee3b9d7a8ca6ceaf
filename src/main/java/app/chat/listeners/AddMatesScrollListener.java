/*
 * Pages in more mates as the user scrolls near the end of the list. On each scroll it compares the
 * layout manager's last fully visible row with the activity's mate count. If the activity still
 * reports more data, it shows the progress bar and asks the activity for the next page.
 */
package app.chat.listeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.chat.AddMatesToChatActivity;

public final class AddMatesScrollListener extends RecyclerView.OnScrollListener {
    public final AddMatesToChatActivity activity;
    public final LinearLayoutManager layoutManager;

    public AddMatesScrollListener(AddMatesToChatActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Fires once the last fully visible row is five from the end or later: with 20 mates,
        // from position 15.
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= activity.getMates().size() - 5) {
            if (activity.getHasMoreData()) {
                // The flag is cleared before loading so that the scroll events that follow cannot
                // start duplicate loads. No further page is requested until something sets it back
                // to true.
                activity.setHasMoreData(false);
                activity.getProgressBar().setVisibility(View.VISIBLE);
                activity.loadMates(false);
            }
        }
    }
}
