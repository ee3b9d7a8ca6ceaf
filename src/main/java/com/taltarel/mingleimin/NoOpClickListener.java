/*
 * A stateless dialog click listener that does nothing, shared through one static instance for
 * buttons that only close.
 */
package com.taltarel.mingleimin;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
