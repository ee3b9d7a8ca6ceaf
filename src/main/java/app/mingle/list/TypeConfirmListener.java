/*
 * On confirm, closes the dialog and passes the IntRef's code as text, together with the stored
 * position, to PrivacySettingsAdapter.updateStatus.
 */
package app.mingle.list;

import android.content.DialogInterface;

import kotlin.jvm.internal.Ref.IntRef;

public final class TypeConfirmListener implements DialogInterface.OnClickListener {

  public final PrivacySettingsAdapter owner;
  public final IntRef selected;
  public final int position;

  public TypeConfirmListener(PrivacySettingsAdapter adapter, IntRef selected, int position) {
    this.owner = adapter;
    this.selected = selected;
    this.position = position;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
    // The code is read at click time, so the latest choice wins: picking public and then mates
    // sends "2".
    PrivacySettingsAdapter.updateStatus(this.owner, String.valueOf(this.selected.element), this.position);
  }

}
