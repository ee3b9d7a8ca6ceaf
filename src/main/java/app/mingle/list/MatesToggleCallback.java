/*
 * Handles the reply to a request made for one row of a SelectCircleAdapter. An error shows its
 * message as a toast. A reply with status "200" flips that row's mate flag and redraws the list,
 * "401" logs the user out, and any other status just shows the server message. The adapter and
 * position are captured when the callback is built, so whatever row sits at that position when the
 * reply arrives is the one changed.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import app.network.NetworkCallHandler;

import org.jetbrains.annotations.NotNull;

import com.taltarel.R;
import com.taltarel.models.MatesModel;

import retrofit2.Response;

import static app.util.AppUtilsKt.logoutAndRedirect;
import static app.util.AppUtilsKt.showToast;
import static app.util.AppUtilsKt.valueOrEmpty;

/**
 * Handles the server response of a mate request and,
 * on success, toggles the mate state of the item.
 */

public final class MatesToggleCallback implements NetworkCallHandler.Listener {
    public final SelectCircleAdapter adapter;
    public final int position;

    public MatesToggleCallback(
            SelectCircleAdapter adapter,
            int pos
    ) {
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public void onError(int i, @NotNull String message) {
        Context context = adapter.context;
        // Blank messages and the literal "null" text are not shown; the toast sits at the bottom,
        // centered, two pixels up.
        if (context != null && message.length() > 0 && !"null".equalsIgnoreCase(message)) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
            toast.show();
        }
    }

    @Override
    public <T> void onSuccess(@NotNull Response<T> raw) {
        try {
            // The body is cast to MatesModel unchecked; any other body type throws here and lands
            // in the catch below, which only prints the trace.
            MatesModel model = (MatesModel) raw.body();

            if (model != null) {
                String status = valueOrEmpty(model.getStatus());
                String message = valueOrEmpty(model.getMessage());

                switch (status) {
                    case "200":
                        showToast(adapter.context, message);
                        // Flag mapping: "0" becomes "1", while "1" and "2" both become "0"; any
                        // other value is left as it is, yet the list is still redrawn.
                        switch (valueOrEmpty(adapter.items.get(position).is_mate())) {
                            case "0":
                                adapter.items.get(position).set_mate("1");
                                break;
                            case "1":
                                adapter.items.get(position).set_mate("0");
                                break;
                            case "2":
                                adapter.items.get(position).set_mate("0");
                                break;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case "401":
                        logoutAndRedirect(adapter.context, message);
                        break;
                    default:
                        showToast(adapter.context, message);
                        break;
                }
            } else {
                // A missing body shows the response_error string instead of a server message.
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
