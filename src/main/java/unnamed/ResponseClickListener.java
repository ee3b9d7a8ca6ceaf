/*
 * Sends an accept or reject answer for the request at a stored row position through
 * RequestAdapter.sendRequestAction, the type code choosing the word. Codes other than 0 and 1
 * throw a NullPointerException.
 */
package unnamed;

import android.view.View;

import app.mingle.list.RequestAdapter;

public final class ResponseClickListener implements View.OnClickListener {
    // 0 accepts the request, 1 rejects it
    public final int type;
    /**
     * Captured at construction and passed unchanged to sendRequestAction.
     */
    public final int position;
    public final Object adapter;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                RequestAdapter.sendRequestAction((RequestAdapter) this.adapter, this.position, "accept");
                return;
            case 1:
                RequestAdapter.sendRequestAction((RequestAdapter) this.adapter, this.position, "reject");
                return;
            default:
                throw null;
        }
    }

    public ResponseClickListener(int type, int position, Object adapter) {
        this.type = type;
        this.position = position;
        this.adapter = adapter;
    }
}
