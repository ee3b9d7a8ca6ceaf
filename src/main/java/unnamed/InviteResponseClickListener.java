/*
 * Handles the accept and reject buttons of a participation request row by forwarding the row
 * position and the action word to ParticipateRequestAdapter.postRequestAction. The position is
 * fixed when the listener is built, so it names the row as bound at that time.
 */
package unnamed;

import android.view.View;

import app.mingle.list.ParticipateRequestAdapter;

public final class InviteResponseClickListener implements View.OnClickListener {
    // 0 accepts the request, 1 rejects it
    public final int type;
    public final int position;
    public final Object adapter;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only codes 0 and 1 are handled; any other code throws.
        switch (this.type) {
            case 0:
                ParticipateRequestAdapter.postRequestAction((ParticipateRequestAdapter) this.adapter, this.position, "accept");
                return;
            case 1:
                ParticipateRequestAdapter.postRequestAction((ParticipateRequestAdapter) this.adapter, this.position, "reject");
                return;
            default:
                throw null;
        }
    }

    public InviteResponseClickListener(int type, int position, Object adapter) {
        this.type = type;
        this.position = position;
        this.adapter = adapter;
    }
}
