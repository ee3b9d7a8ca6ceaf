/*
 * Closes a given AlertDialog when a view it is attached to is clicked, acting as a view listener
 * rather than a dialog button listener.
 */
package app.mingle.list;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissClickListener implements View.OnClickListener {

  public final AlertDialog dialog;

  public DialogDismissClickListener(AlertDialog alertDialog) {
    this.dialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    this.dialog.dismiss();
  }

}
