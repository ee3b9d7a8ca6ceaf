/*
 * Maps a tapped privacy choice to a code in the shared IntRef: the public_ string gives 1, the
 * mates string gives 2, and any other item gives 0. For example, tapping the item that equals the
 * mates string stores 2, which TypeConfirmListener can then send.
 */
package app.mingle.list;

import android.content.DialogInterface;

import com.taltarel.R;

import java.util.Objects;

import kotlin.jvm.internal.Ref.IntRef;

public final class TypeChoiceListener implements DialogInterface.OnClickListener {

  public final PrivacySettingsAdapter owner;
  public final IntRef selected;
  public final CharSequence[] items;

  public TypeChoiceListener(PrivacySettingsAdapter adapter, IntRef selected, CharSequence[] items) {
    this.owner = adapter;
    this.selected = selected;
    this.items = items;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    this.selected.element = Objects.equals(this.items[i], this.owner.context.getString(R.string.public_)) ? 1 : Objects.equals(this.items[i], this.owner.context.getString(R.string.mates)) ? 2 : 0;
  }

}
