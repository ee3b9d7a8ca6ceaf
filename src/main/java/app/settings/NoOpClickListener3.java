package app.settings;

import android.content.DialogInterface;

public final class NoOpClickListener3 implements DialogInterface.OnClickListener {
    public static final NoOpClickListener3 INSTANCE = new NoOpClickListener3();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally empty.
    }
}
