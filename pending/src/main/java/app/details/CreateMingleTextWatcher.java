package app.details;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.taltarel.mingle.CreateMingleActivity;

/**
 * Keeps the description counter label in step with the description field.
 */
public final class CreateMingleTextWatcher implements TextWatcher {
    public final CreateMingleActivity activity;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        w.m.c.i.e(s, "s");
        TextView tvDescriptionCount = activity.tvDescriptionCount;
        if (tvDescriptionCount == null) {
            w.m.c.i.l("tvDescriptionCount");
            throw null;
        }
        StringBuilder builder = t.a.b.a.a.v("");
        AppCompatEditText etDescription = activity.etDescription;
        if (etDescription == null) {
            w.m.c.i.l("etDescription");
            throw null;
        }
        // Counts the field's current text, not s. If w.q.h.o yields 42 characters, the label reads
        // "42/600". Nothing here stops input past 600.
        tvDescriptionCount.setText(builder.append(w.q.h.o(String.valueOf(etDescription.getText())).toString().length()).append("/600").toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public CreateMingleTextWatcher(CreateMingleActivity activity) {
        this.activity = activity;
    }
}
