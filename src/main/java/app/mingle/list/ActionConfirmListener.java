package app.mingle.list;

import android.content.DialogInterface;

/**
 * This listener class dismisses the dialog and passes the position on to the adapter
 *
 */

public final class ActionConfirmListener implements DialogInterface.OnClickListener {

    private final  int position;
    private final  MingleListAdapter handler;

    public ActionConfirmListener(MingleListAdapter handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    /**
     * Closes the dialog before handing the position fixed at construction to addToCalendar.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        MingleListAdapter.addToCalendar(this.handler, this.position);
    }
}
