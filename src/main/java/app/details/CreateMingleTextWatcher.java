/*
 * Keeps the activity's description counter label in step with the description field while the user
 * types. Only onTextChanged does any work, and it rewrites the label on every change.
 */
package app.details;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.taltarel.mingle.CreateMingleActivity;

import java.util.Objects;

import kotlin.text.StringsKt;

public final class CreateMingleTextWatcher implements TextWatcher {
    public final CreateMingleActivity activity;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Throws NullPointerException for a null s, even though s is not otherwise read.
        Objects.requireNonNull(s);
        TextView tvDescriptionCount = activity.getTvDescriptionCount();
        // Appending the empty string adds nothing, so the label starts with the count itself.
        StringBuilder builder = new StringBuilder().append("");
        AppCompatEditText etDescription = activity.getEtDescription();
        // Counts the field's current text, not s. If the trimmed text has 42 characters, the label reads
        // "42/600". Nothing here stops input past 600.
        tvDescriptionCount.setText(builder.append(StringsKt.trim(String.valueOf(etDescription.getText())).toString().length()).append("/600").toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public CreateMingleTextWatcher(CreateMingleActivity activity) {
        this.activity = activity;
    }
}
