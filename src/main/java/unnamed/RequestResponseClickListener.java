/*
 * Answers a notification request with accept or reject, routing the call by the notification
 * title. Type code 0 sends accept and 1 sends reject; the title then chooses between
 * NotificationAdapter.postCircleAction and postParticipateAction, both given the stored position.
 */
package unnamed;

import android.view.View;

import app.mingle.list.NotificationAdapter;

public final class RequestResponseClickListener implements View.OnClickListener {
    // 0 accepts the request, 1 rejects it
    public final int type;
    public final int position;
    public final Object adapter;
    /**
     * Must be a String or null; a null title matches neither branch, since equalsIgnoreCase
     * returns false for null.
     */
    public final Object title;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // Titles are matched ignoring case, so "mingle participation" also routes to
                // postParticipateAction; a title matching neither string makes the click do
                // nothing.
                if ("Circle Request For Add Mate".equalsIgnoreCase((String) this.title)) {
                    NotificationAdapter.postCircleAction((NotificationAdapter) this.adapter, this.position, "accept");
                } else if ("Mingle Participation".equalsIgnoreCase((String) this.title)) {
                    NotificationAdapter.postParticipateAction((NotificationAdapter) this.adapter, this.position, "accept");
                }
                return;
            case 1:
                if ("Circle Request For Add Mate".equalsIgnoreCase((String) this.title)) {
                    NotificationAdapter.postCircleAction((NotificationAdapter) this.adapter, this.position, "reject");
                } else if ("Mingle Participation".equalsIgnoreCase((String) this.title)) {
                    NotificationAdapter.postParticipateAction((NotificationAdapter) this.adapter, this.position, "reject");
                }
                return;
            default:
                throw null;
        }
    }

    public RequestResponseClickListener(int type, int position, Object adapter, Object title) {
        this.type = type;
        this.position = position;
        this.adapter = adapter;
        this.title = title;
    }
}
