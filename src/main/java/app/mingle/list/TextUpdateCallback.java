/*
 * Handles the reply to a request that changes one comment's text. The new text is kept in the
 * callback and written into the CommentsAdapter's item only after the server answers with status
 * "200", after which just that row is redrawn. Status "401" logs the user out, and other statuses
 * and network errors show a toast. A reply without a body shows the response_error string.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import app.network.NetworkCallHandler;

import org.jetbrains.annotations.NotNull;

import com.taltarel.R;
import com.taltarel.models.CommonModel;

import retrofit2.Response;

import static app.util.AppUtilsKt.logoutAndRedirect;
import static app.util.AppUtilsKt.showToast;
import static app.util.AppUtilsKt.valueOrEmpty;

public final class TextUpdateCallback implements NetworkCallHandler.Listener {
    public final String text;
    public final int position;
    public final CommentsAdapter adapter;

    public TextUpdateCallback(
            CommentsAdapter adapter,
            String text,
            int position
    ) {
        this.adapter = adapter;
        this.text = text;
        this.position = position;
    }

    @Override
    public void onError(int i, @NotNull String message) {
        Context context = adapter.context;
        // Empty messages and the literal "null" text are skipped.
        if (context != null && message.length() > 0 && !"null".equalsIgnoreCase(message)) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
            toast.show();
        }
    }

    @Override
    public <T> void onSuccess(@NotNull Response<T> raw) {
        try {
            // An unexpected body type throws ClassCastException, which the catch below only
            // prints.
            CommonModel model = (CommonModel) raw.body();

            if (model != null) {
                String status = valueOrEmpty(model.getStatus());
                String message = valueOrEmpty(model.getMessage());

                switch (status) {
                    case "200":
                        showToast(adapter.context, message);
                        // The position captured at construction picks the item, so it must still
                        // point at the same comment when the reply arrives.
                        adapter.items.get(position).setText(text);
                        // Only the changed row is rebound, unlike a full data-set refresh.
                        adapter.notifyItemChanged(position);
                        break;
                    case "401":
                        logoutAndRedirect(adapter.context, message);
                        break;
                    default:
                        showToast(adapter.context, message);
                        break;
                }
            } else {
                Context context = adapter.context;
                final String msg = context.getString(R.string.response_error);
                if (context != null && msg.length() > 0 && !"null".equalsIgnoreCase(msg)) {
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
                    toast.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
