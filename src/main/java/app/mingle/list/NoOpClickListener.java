/*
 * A dialog button listener shared through INSTANCE that does nothing; it serves as Cancel when
 * leaving a circle.
 */
package app.mingle.list;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
  }

}
