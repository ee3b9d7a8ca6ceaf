/*
 * Fills the search screen's interest list from the interests API. On success, status "200"
 * replaces the list contents and "401" logs out with the server message; any other status shows
 * that message in a snackbar. A network error shows its message in a white-text snackbar, unless
 * the message is empty or "null". Both paths end with setInterestList, so the list view is rebuilt
 * even after a failure or an exception.
 */
package app.details;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.mingle.SearchActivity;
import com.taltarel.models.InterestModel;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Response;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

public final class SearchInterestCallback implements NetworkCallHandler.Listener {
    public final SearchActivity activity;

    @Override
    public <T> void onSuccess(Response<T> jsonResponse) {
        Objects.requireNonNull(jsonResponse);

        try {
            // A body of another type fails this cast. The exception is caught and printed, and
            // setInterestList still runs.
            final InterestModel interestModel = (InterestModel) (jsonResponse.body());
            if (interestModel != null) {
                String status = AppUtilsKt.valueOrEmpty(interestModel.getStatus());
                String message = AppUtilsKt.valueOrEmpty(interestModel.getMessage());

                // unmatched statuses fall through to the message snackbar
                switch (status) {
                    case "200":
                        // The list is cleared first, so a reload replaces the interests rather
                        // than duplicating them.
                        this.activity.getInterests().clear();
                        ArrayList interests = this.activity.getInterests();
                        interests.addAll(interestModel.getResult());
                        break;
                    case "401":
                        AppUtilsKt.logoutAndRedirect(this.activity, message);
                        break;
                    default:
                        CoordinatorLayout layout = this.activity.getCoordinatorLayout();

                        AppUtilsKt.showSnackbar(layout, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after every outcome, including a null body or a caught exception.
        this.activity.setInterestList();
    }

    @Override
    public void onError(int statusCode, String message) {
        Objects.requireNonNull(message);

        CoordinatorLayout layout = this.activity.getCoordinatorLayout();

        // An empty message, or the text "null" in any case, shows no snackbar. The list is still
        // refreshed below.
        if (message.length() > 0 && !"null".equalsIgnoreCase(message)) {
            Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView snackBarMessageText = snackbarView.findViewById(R.id.snackbar_text);
            snackBarMessageText.setTextColor(Color.WHITE);
            snackbar.show();
        }

        this.activity.setInterestList();
    }

    public SearchInterestCallback(SearchActivity activity) {
        super();
        this.activity = activity;
    }
}
