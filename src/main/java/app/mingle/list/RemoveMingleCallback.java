/*
 * Handles the result of a request to remove a mingle from a DeletableListAdapter. On a "200"
 * status it shows the server message and removes the entry at the stored position from the
 * adapter's list, notifying the adapter. "401" logs out, and any other status or a failed request
 * only shows a message in the adapter's coordinator layout.
 */
package app.mingle.list;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.network.NetworkCallHandler;
import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.models.CommonModel;

import retrofit2.Response;

import static app.util.AppUtilsKt.logoutAndRedirect;
import static app.util.AppUtilsKt.showSnackbar;
import static app.util.AppUtilsKt.valueOrEmpty;

public final class RemoveMingleCallback implements NetworkCallHandler.Listener {
    /**
     * Index of the entry to remove, fixed when the request was made; the list must not shift
     * before the response arrives or a different entry is removed.
     */
    public final int position;

    /**
     * Source of the list, context and Snackbar parent.
     */
    public final DeletableListAdapter adapter;

    @Override
    public void onError(int statusCode, String message) {
        // No Snackbar appears when the layout is null or the message is empty or the literal
        // "null".
        CoordinatorLayout coordinatorLayout = this.adapter.coordinatorLayout;
        if (coordinatorLayout != null) {
            if (message.length() > 0) {
                if (!"null".equalsIgnoreCase(message)) {

                    Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);

                    // Text is set to white after creation because Snackbar.make does not take a
                    // colour.
                    textView.setTextColor(Color.WHITE);

                    snackbar.show();


                }
            }
        }
    }

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        try {

            //            -----     Success     -----
            CommonModel model = (CommonModel) jsonResponse.body();
            // A null body falls to the else branch below, which shows the generic response_error
            // text.
            if (model != null) {
                String status =  valueOrEmpty(model.getStatus());
                String message =  valueOrEmpty(model.getMessage());


                // Only "200" changes the list; "401" logs out instead of showing anything.
                switch (status) {
                    case "401":
                        logoutAndRedirect(this.adapter.context, message);
                        return;
                    case "200":


                        // -----     Message Response     -----
                        showSnackbar(this.adapter.coordinatorLayout, message);

                        // Remove from the list before notifying, so the adapter's count already
                        // matches when RecyclerView asks.
                        this.adapter.mingles.remove(this.position);
                        this.adapter.notifyItemRemoved(this.position);
                        // Rebinds rows from the removed index on, since each of their positions
                        // dropped by one; e.g. removing index 1 of 5 rebinds from index 1 with
                        // count 4.
                        this.adapter.notifyItemRangeChanged(this.position, this.adapter.mingles.size());

                        return;
                }
                // Any other status still shows the server message, and the list is left untouched.
                showSnackbar(this.adapter.coordinatorLayout, message);

            } else {
                //            -----     Error     -----
                CoordinatorLayout snackbarParent = this.adapter.coordinatorLayout;
                // Generic localized error used when the response has no body.
                String strMsg = this.adapter.context.getString(R.string.response_error);
                if (snackbarParent != null) {
                    if (strMsg.length() > 0) {
                        if (!"null".equalsIgnoreCase(strMsg)) {

                            Snackbar snackbar = Snackbar.make(snackbarParent, strMsg, Snackbar.LENGTH_LONG);


                            View snackbarView = snackbar.getView();
                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);

                            snackbar.show();

                        }
                    }
                }

            }

        } catch (Exception e) {
            // Any exception, for example a body that is not a CommonModel or a stale index, is
            // printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * The position must refer to the adapter's current list at the time of the call.
     */
    public RemoveMingleCallback(DeletableListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
