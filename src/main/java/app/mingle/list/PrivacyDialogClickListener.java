/*
 * Opens a three-way choice dialog for one settings row, offering public, mates or only me. It does
 * this only when the adapter's activityType is "is_privacy"; other types ignore the tap. The
 * stored status picks the preselected row. A single Ref.IntRef is handed to both
 * TypeChoiceListener and TypeConfirmListener, so both work on the same selection holder.
 */
package app.mingle.list;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.taltarel.R;

import java.util.Objects;

import kotlin.jvm.internal.Ref;

public final class PrivacyDialogClickListener implements View.OnClickListener {

    public final PrivacySettingsAdapter adapter;
    public final String status;
    public final int position;


    public PrivacyDialogClickListener(PrivacySettingsAdapter adapter, String status, int position) {
        super();
        this.adapter = adapter;
        this.status = status;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {

        if (Objects.equals(adapter.activityType, "is_privacy")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setTitle(adapter.context.getString(R.string.choose_option));
            CharSequence[] items = new CharSequence[]{
                    adapter.context.getString(R.string.public_),
                    adapter.context.getString(R.string.mates),
                    adapter.context.getString(R.string.only_me)
            };

            Ref.IntRef ch = new Ref.IntRef();
            ch.element = 0;

            // Map the stored status to its position in the choice list.
            switch (status) {

                // Status "0" preselects only me, "1" preselects public and "2" preselects mates.
                // Any other status keeps row 0, public.
                case "0":
                    ch.element = 2;
                    break;
                case "1":
                    ch.element = 0;
                    break;
                case "2":
                    ch.element = 1;
                    break;
            }

            builder.setSingleChoiceItems(items, ch.element,
                    new TypeChoiceListener(adapter, ch, items));
            // The holder now takes the status code of the preselected row, which is what
            // TypeConfirmListener sends when nothing is tapped.
            ch.element = (ch.element + 1) % 3;

            // Example: status "0" preselects row 2, and (2 + 1) % 3 puts 0 back in the holder.
            // Confirming without a tap therefore keeps "0".
            builder.setNegativeButton(R.string.cancel,
                    DialogDismissListener.INSTANCE);

            builder.setPositiveButton(R.string.submit,
                    new TypeConfirmListener(adapter, ch, position));

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
