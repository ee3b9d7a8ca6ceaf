/*
 * Handles the response of the call that loads the user's circles for the create-mingle screen. On
 * success, status "200" replaces the activity's circle list and restores the circle selection.
 * Status "401" logs out with the server message, and any other status shows that message in a
 * snackbar. A network error shows its message in a white-text snackbar, unless the message is
 * empty or "null".
 */
package app.details;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.mingle.CreateMingleActivity;
import com.taltarel.models.MyCircleModel;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class MyCircleCallback implements NetworkCallHandler.Listener {
    public final CreateMingleActivity activity;


    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        Objects.requireNonNull(jsonResponse);

        try {
            // This cast is unchecked, so a body of another type throws ClassCastException, which
            // the catch below only prints. A null body shows nothing.
            final MyCircleModel circleModel = (MyCircleModel) jsonResponse.body();

            if (circleModel != null) {
                String status = AppUtilsKt.valueOrEmpty(circleModel.getStatus());
                String message = AppUtilsKt.valueOrEmpty(circleModel.getMessage());
                // unmatched statuses fall through to the message snackbar
                switch (status) {
                    case "200":
                        // The list is cleared before adding, so each load replaces earlier circles
                        // rather than appending to them. The selection is restored only after the
                        // list is refilled.
                        this.activity.getCircles().clear();
                        ArrayList circleList = this.activity.getCircles();
                        circleList.addAll(circleModel.getResult());
                        CreateMingleActivity.restoreCircleSelection(this.activity);
                        // These returns keep "200" and "401" from reaching the snackbar below.
                        return;
                    case "401":
                        AppUtilsKt.logoutAndRedirect(this.activity, message);
                        return;
                }

                AppUtilsKt.showSnackbar(this.activity.coordinatorLayout, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(int statusCode, String message) {
        Objects.requireNonNull(message);
        CoordinatorLayout layout = this.activity.coordinatorLayout;
        // With no coordinator layout there is nothing to attach a snackbar to, so the error is
        // dropped.
        if (layout == null) {
            return;
        }

        // The literal text "null", in any case, counts as no message, the same as an empty string.
        if (message.length() > 0 && !"null".equalsIgnoreCase(message)) {
            Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView snackBarMessageText = snackbarView.findViewById(R.id.snackbar_text);
            // Forces white text on the snackbar's default message view.
            snackBarMessageText.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    public MyCircleCallback(CreateMingleActivity activity) {
        this.activity = activity;
    }
}
