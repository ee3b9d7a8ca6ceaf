/*
 * Handles the server's reply to a request that marks one row of a MingleListAdapter as deleted,
 * and reports the outcome with toasts. Errors and null bodies show a short toast at the bottom
 * centre. A body is read as a CommonModel, and its status chooses the branch. On "200" the row at
 * position gets a deleted_at timestamp and the list is refreshed. "401" logs the user out, and any
 * other status shows the server message.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.taltarel.R;
import com.taltarel.models.CommonModel;

import java.util.Date;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class ToastResponseCallback implements NetworkCallHandler.Listener {

    public final MingleListAdapter adapter;
    public final int position;

    public ToastResponseCallback(MingleListAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onError(int errorCode, String message) {
        Context context = adapter.context;
        if (context != null && message.length() > 0 && !message.equalsIgnoreCase("null")) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            // Bottom, horizontally centred, 2 pixels above the edge.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
            toast.show();
        }
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        // Any exception below, such as a failed cast or a bad position, is printed and the reply
        // otherwise ignored.
        try {
            CommonModel commonModel = (CommonModel) jsonResponse.body();
            if (commonModel != null) {
                String status = AppUtilsKt.valueOrEmpty(commonModel.getStatus());

                String message = AppUtilsKt.valueOrEmpty(commonModel.getMessage());

                switch (status) {
                    case "200":
                        AppUtilsKt.showToast(adapter.context, message);

                        // deleted_at receives the current time as Date.toString() text, not as
                        // milliseconds.
                        adapter.mingles.get(this.position).setDeleted_at("" + (new Date()));
                        adapter.notifyDataSetChanged();
                        break;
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
                if (context != null && errorMessage.length() > 0 && !errorMessage.equalsIgnoreCase("null")) {
                    Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
                    toast.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
