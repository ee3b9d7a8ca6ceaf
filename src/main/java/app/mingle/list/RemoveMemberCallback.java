/*
 * Handles the server's answer to a circle removal request for one row. An error shows its message
 * as a toast. A response body is cast to CommonModel and its status text is switched on. "200"
 * shows the message in a snackbar, removes the entry at the stored position and notifies the
 * adapter. "401" calls logoutAndRedirect, any other status shows a toast, and an empty body shows
 * a response-error toast.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.taltarel.R;
import com.taltarel.models.CircleImInModel;
import com.taltarel.models.CommonModel;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class RemoveMemberCallback implements NetworkCallHandler.Listener {
    public final CircleMembersAdapter adapter;
    public final int position;

    public RemoveMemberCallback(CircleMembersAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onError(int errorCode, String message) {
        Context context = adapter.context;
        // The toast is shown only when the message is non-empty and not the literal "null".
        if (context != null && message.length() > 0 && !"null".equalsIgnoreCase(message)) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
            toast.show();
        }
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {
            // The cast assumes the call returned a CommonModel. Any other body type throws a
            // ClassCastException, which is caught below and printed.
            CommonModel commonResponse = (CommonModel) jsonResponse.body();
            if (commonResponse != null) {
                String status = AppUtilsKt.valueOrEmpty(commonResponse.getStatus());
                String message = AppUtilsKt.valueOrEmpty(commonResponse.getMessage());
                // Status is matched as exact text, so a value such as "200 " or "0200" falls to
                // the default toast.
                switch (status) {
                    case "200": {
                        AppUtilsKt.showSnackbar(adapter.rootLayout, message);
                        ArrayList<CircleImInModel.Result.CircleMates.InnerCircle> innerCircles =
                                adapter.circleImInModel.getInner_circle();
                        Objects.requireNonNull(innerCircles);
                        // remove(int) deletes by index, using the position captured when the row
                        // was bound.
                        innerCircles.remove(position);
                        adapter.notifyItemRemoved(position);
                        ArrayList<CircleImInModel.Result.CircleMates.InnerCircle> remaining =
                                adapter.circleImInModel.getInner_circle();
                        Objects.requireNonNull(remaining);
                        // Rows from the removed index onward are rebound so their listeners get
                        // new positions. For example, removing index 1 of four entries leaves
                        // three; the row that moved from index 2 to 1 is rebound with position 1.
                        adapter.notifyItemRangeChanged(position, remaining.size());
                        break;
                    }
                    case "401":
                        AppUtilsKt.logoutAndRedirect(adapter.context, message);
                        break;
                    default:
                        AppUtilsKt.showToast(adapter.context, message);
                        break;
                }
            } else {
                Context context = adapter.context;
                String errorMessage = context.getString(R.string.response_error);
                if (errorMessage.length() > 0 && !"null".equalsIgnoreCase(errorMessage)) {
                    Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
                    toast.show();
                }
            }
        } catch (Exception exception) {
            // Any exception raised while handling the response is printed and goes no further.
            exception.printStackTrace();
        }
    }
}
