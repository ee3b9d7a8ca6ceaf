package app.settings;

import android.content.DialogInterface;

public final class NoOpClickListener22 implements DialogInterface.OnClickListener {
    public static final NoOpClickListener22 INSTANCE = new NoOpClickListener22();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally empty.
    }
}
