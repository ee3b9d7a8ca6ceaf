/*
 * Handles popup menu clicks through one shared, stateless instance. It reports only the link_mates
 * item as handled and performs no action itself.
 */
package app.mingle.list;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.taltarel.R;

public final class LinkMatesMenuListener implements PopupMenu.OnMenuItemClickListener {
   public static final LinkMatesMenuListener instance = new LinkMatesMenuListener();

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      return item.getItemId() == R.id.link_mates;
   }
}
