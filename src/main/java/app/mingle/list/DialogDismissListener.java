/*
 * A dialog button listener shared through INSTANCE that dismisses whichever dialog sent the click,
 * whatever the button.
 */
package app.mingle.list;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

  public static final DialogDismissListener INSTANCE = new DialogDismissListener();

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }

}
