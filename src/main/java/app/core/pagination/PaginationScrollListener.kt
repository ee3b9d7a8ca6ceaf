/*
 * Shares its paging state with the activity: it reads results and hasMore there, and on a trigger
 * clears hasMore, shows the progress bar and calls fetchPage(false).
 */
package app.core.pagination

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltarel.circleimin.CirclesImInMatesActivity

/**
 * Loads the next page of CirclesImInMatesActivity when the list is scrolled to five rows before
 * its end.
 */
class PaginationScrollListener(
    private val activity: CirclesImInMatesActivity,
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // With 20 results, a load starts once the last fully visible row index is 15 or more;
        // every scroll event, up or down, checks again.
        if (layoutManager.findLastCompletelyVisibleItemPosition() >= activity.results.size - 5 && activity.hasMore) {
            // Cleared before loading so later scroll events do not start a second request.
            activity.hasMore = false
            activity.progressBar.visibility = View.VISIBLE
            activity.fetchPage(false)
        }
    }
}
