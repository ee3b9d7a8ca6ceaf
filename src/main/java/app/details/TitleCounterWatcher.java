/*
 * Keeps the create-mingle title counter in step with the title field, shown as "length/140".
 */
package app.details;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.taltarel.mingle.CreateMingleActivity;

import java.util.Objects;

import kotlin.text.StringsKt;

public final class TitleCounterWatcher implements TextWatcher {
    public final CreateMingleActivity activity;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Objects.requireNonNull(s);
        // The count uses the field's current text rather than s, trimmed first. For example, "  hi
        // " shows "2/140".
        TextView counterView = this.activity.getTvTitleCount();
        StringBuilder builder = new StringBuilder("");
        AppCompatEditText titleInput = this.activity.getEtTitle();

        // shows the trimmed title length against the 140 character limit
        counterView.setText(builder
                .append(StringsKt.trim(String.valueOf(titleInput.getText())).toString().length())
                .append("/140")
                .toString());
    }

    /**
     * beforeTextChanged and afterTextChanged are empty; only onTextChanged updates the counter.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public TitleCounterWatcher(CreateMingleActivity activity) {
        this.activity = activity;
    }
}
