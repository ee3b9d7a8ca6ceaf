/*
 * Click handler for rows of AddLinkMatesAdapter with two uses picked by a type code: opening a
 * user's ProfileActivity, or showing a popup menu of mate actions. The meaning of the data field
 * depends on the code, a user id String for 0 and an AddLinkViewHolder for 1; a wrong pairing
 * fails with a ClassCastException.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.taltarel.R;
import com.taltarel.profile.ProfileActivity;

import app.mingle.list.AddLinkMatesAdapter;
import app.mingle.list.LinkMatesMenuListener;

public final class MateClickListener implements View.OnClickListener {
    // 0 opens the user's profile, 1 shows the mate's menu
    public final int type;
    public final Object adapter;
    public final Object data;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                AddLinkMatesAdapter addLinkMatesAdapter = (AddLinkMatesAdapter) this.adapter;
                String userId = (String) this.data;
                boolean isValidId = true;
                // An id that is null, empty, or "null" in any case opens nothing.
                if (userId == null || userId.length() == 0 || "null".equalsIgnoreCase(userId)) {
                    isValidId = false;
                }
                if (isValidId) {
                    // The profile is started from the adapter's context, with the checked id in
                    // the user_id extra.
                    Intent intent = new Intent(addLinkMatesAdapter.context, ProfileActivity.class);
                    intent.putExtra("user_id", userId);
                    addLinkMatesAdapter.context.startActivity(intent);
                    return;
                }
                return;
            case 1:
                // The popup is anchored to the holder's menuButton, and its item clicks all go to
                // the shared LinkMatesMenuListener instance.
                PopupMenu popupMenu = new PopupMenu(((AddLinkMatesAdapter) this.adapter).context, ((AddLinkMatesAdapter.AddLinkViewHolder) this.data).menuButton);
                popupMenu.inflate(R.menu.mates_menu);
                popupMenu.setOnMenuItemClickListener(LinkMatesMenuListener.instance);
                popupMenu.show();
                return;
            default:
                throw null;
        }
    }

    public MateClickListener(int type, Object adapter, Object data) {
        this.type = type;
        this.adapter = adapter;
        this.data = data;
    }
}
