/*
 * A shared dialog click handler, reached through INSTANCE, that closes the dialog whichever button
 * was pressed.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissAlertListener implements DialogInterface.OnClickListener {
  public static final DismissAlertListener INSTANCE = new DismissAlertListener();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
