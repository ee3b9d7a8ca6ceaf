/*
 * Shows the result of a sign-in screen network call whose reply body is a CommonModel. The
 * instance is passed to NetworkCallHandler as its listener. Errors and most statuses end in a
 * snackbar on the activity's coordinator layout. A 401 status logs the user out instead.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.activities.SignInActivity;
import com.taltarel.models.CommonModel;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

import retrofit2.Response;

public final class CommonResponseCallback implements NetworkCallHandler.Listener {
   public final SignInActivity activity;

   public CommonResponseCallback(SignInActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onError(int responseCode, String message) {
      // When the layout is null nothing is shown. A null message would make length() throw.
      CoordinatorLayout coordinatorLayout = SignInActivity.getCoordinatorLayout(activity);
      // Skip empty messages and the literal text "null"
      if (coordinatorLayout != null && message.length() > 0 && !message.equalsIgnoreCase("null")) {
         Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
         ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
         snackbar.show();
      }
   }

   @Override
   public <T> void onSuccess(Response<T> jsonResponse) {
      try {
         // The generic body is cast at runtime. Any body that is not a CommonModel throws
         // ClassCastException, which is caught below.
         CommonModel jsonObj = (CommonModel) jsonResponse.body();
         if (jsonObj != null) {
            // Both values go through valueOrEmpty before use, because a switch on a null String
            // throws.
            String status = AppUtilsKt.valueOrEmpty(jsonObj.getStatus());
            String message = AppUtilsKt.valueOrEmpty(jsonObj.getMessage());
            // A status other than 200 or 401 falls through to the snackbar below.
            switch (status) {
               case "200":
                  CoordinatorLayout coordinatorLayout = SignInActivity.getCoordinatorLayout(activity);
                  AppUtilsKt.showSnackbar(coordinatorLayout, message);
                  return;
               case "401":
                  // A 401 ends the session through logoutAndRedirect, which gets the server
                  // message, and returns without a snackbar.
                  AppUtilsKt.logoutAndRedirect(activity, message);
                  return;
               default:
                  //Do Nothing
            }
            CoordinatorLayout coordinatorLayout = SignInActivity.getCoordinatorLayout(activity);
            AppUtilsKt.showSnackbar(coordinatorLayout, message);
         }
      } catch (Exception e) {
         // Failures are only printed, so the user sees no message for them.
         e.printStackTrace();
      }

   }
}
