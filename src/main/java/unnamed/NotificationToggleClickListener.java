/*
 * Forwards a click on one of a mingle item's toggle buttons to MingleListAdapter.onButtonClick
 * with a setting key and the item position. The type code picks the key: 0 is_comments, 1
 * is_announcements, 2 is_participate; any other code throws.
 */
package unnamed;

import android.view.View;

import app.mingle.list.MingleListAdapter;

public final class NotificationToggleClickListener implements View.OnClickListener {
    // Selects which setting the button toggles
    public final int type;
    /**
     * Adapter position captured when the listener is created; it is not refreshed if the list
     * shifts.
     */
    public final int position;
    public final Object adapter;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                MingleListAdapter.onButtonClick((MingleListAdapter) this.adapter, "is_comments", this.position);
                return;
            case 1:
                MingleListAdapter.onButtonClick((MingleListAdapter) this.adapter, "is_announcements", this.position);
                return;
            case 2:
                MingleListAdapter.onButtonClick((MingleListAdapter) this.adapter, "is_participate", this.position);
                return;
            default:
                throw null;
        }
    }

    public NotificationToggleClickListener(int type, int position, Object adapter) {
        this.type = type;
        this.position = position;
        this.adapter = adapter;
    }
}
