package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltarel.activities.LinkMatesActivity;

/**
 * Starts loading the next page of linked mates as the list nears its end.
 */
public final class LinkMatesScrollListener extends RecyclerView.OnScrollListener {
   public final LinkMatesActivity activity;
   public final LinearLayoutManager layoutManager;

   public LinkMatesScrollListener(LinkMatesActivity activity, LinearLayoutManager layoutManager) {
      this.activity = activity;
      this.layoutManager = layoutManager;
   }

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // Example: with 30 mates, the load starts once position 25 or a later one is the last fully visible item.
      int lastCompletelyVisibleItem = this.layoutManager.findLastCompletelyVisibleItemPosition();
      // Load the next page once the fifth item from the end is fully visible
      if (lastCompletelyVisibleItem >= (this.activity.getMates().size() - 5) && this.activity.getHasMore()) {
         // Cleared first so repeated scroll events cannot start overlapping loads.
         this.activity.setHasMore(false);
         this.activity.progressBar.setVisibility(View.VISIBLE);
         this.activity.loadMates(false);
      }
   }
}
