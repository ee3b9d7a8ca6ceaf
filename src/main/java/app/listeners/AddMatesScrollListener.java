package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.activities.AddMatesActivity;

/**
 * Starts loading the next page of mates as the user scrolls near the end of the list.
 */
public final class AddMatesScrollListener extends RecyclerView.OnScrollListener {
   public final AddMatesActivity activity;
   public final LinearLayoutManager layoutManager;

   public AddMatesScrollListener(AddMatesActivity activity, LinearLayoutManager layoutManager) {
      this.activity = activity;
      this.layoutManager = layoutManager;
   }

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // Example: with 20 mates, the load starts once position 15 or a later one is the last fully
      // visible item.
      int lastCompletelyVisibleItem = this.layoutManager.findLastCompletelyVisibleItemPosition();
      // Load the next page once the fifth item from the end is fully visible
      if (lastCompletelyVisibleItem >= (this.activity.mates.size() - 5) && this.activity.hasMorePages) {
         // Cleared before the load so later scroll events cannot start a second request while this
         // one runs.
         this.activity.hasMorePages = false;
         this.activity.progressBar.setVisibility(View.VISIBLE);
         this.activity.loadMates(false);
      }
   }
}
