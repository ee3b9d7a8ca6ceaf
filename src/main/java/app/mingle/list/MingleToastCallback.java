/*
 * Reports the outcome of a network request made for MingleListAdapter as toast messages.
 * NetworkCallHandler calls onError or onSuccess; a successful body is read as CommonModel and its
 * status chooses between logging out on "401" and showing the server's message. Both methods read
 * the context from the owning adapter.
 */
package app.mingle.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import app.network.NetworkCallHandler;
import com.taltarel.models.CommonModel;

import retrofit2.Response;

import static app.util.AppUtilsKt.logoutAndRedirect;
import static app.util.AppUtilsKt.showToast;
import static app.util.AppUtilsKt.valueOrEmpty;

public final class MingleToastCallback implements NetworkCallHandler.Listener {
    /**
     * Source of the context for toasts and logout.
     */
    public final MingleListAdapter owner;

    @Override
    public void onError(int statusCode, String message) {
        Context context = this.owner.context;
        // Nothing is shown when the context is null or the message is empty or the literal "null"
        // in any case.
        if (context != null && message.length() > 0 && !"null".equalsIgnoreCase(message)) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            // Anchors the toast at the bottom centre, raised by 2 pixels.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 2);
            toast.show();
        }
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {

//            -----     Success     -----
            CommonModel model = (CommonModel) jsonResponse.body();
            // A null body shows nothing at all.
            if (model != null) {
                String status =  valueOrEmpty(model.getStatus());
                String message =  valueOrEmpty(model.getMessage());

                // "401" logs out with the server message instead of a toast; "200" and every other
                // status both just show the message as a toast.
                switch (status) {
                    case "401":
                        logoutAndRedirect(this.owner.context, message);
                        return;
                    case "200":

                        // -----     Toast Message     -----
                        showToast(this.owner.context, message);
                        return;
                }
                showToast(this.owner.context, message);
            }

        } catch (Exception e) {
            // Any exception, including a ClassCastException when the body is not a CommonModel, is
            // printed and otherwise dropped.
            e.printStackTrace();
        }
    }

    public MingleToastCallback(MingleListAdapter owner) {
        this.owner = owner;
    }
}
