/*
 * Handles the reply to a circle-saving call from SelectCirclesActivity and decides where the user
 * goes next. Errors and unknown statuses show a snackbar. A 422 opens an alert closed by
 * DismissAlertListener, and a 401 logs out. On 200 it shows the message and stores "is_circle" as
 * "Y". Then the activity's type decides the next step: return RESULT_OK, open MyCirclesActivity,
 * or just finish. The two fields hold separate SelectCirclesActivity references.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.activities.SelectCirclesActivity;
import com.taltarel.models.MyCircleModel;
import com.taltarel.mycircle.MyCirclesActivity;

import app.network.NetworkCallHandler;
import app.util.AppUtilsKt;

import retrofit2.Response;

public final class MyCircleResponseCallback implements NetworkCallHandler.Listener {
   /**
    * Used only for savePreference and logoutAndRedirect. All UI work goes through activity.
    */
   public final SelectCirclesActivity secondActivity;
   public final SelectCirclesActivity activity;

   public MyCircleResponseCallback(SelectCirclesActivity activity, SelectCirclesActivity secondActivity) {
      this.activity = activity;
      this.secondActivity = secondActivity;
   }

   @Override
   public void onError(int responseCode, String message) {
      CoordinatorLayout coordinatorLayout = activity.getCoordinatorLayout();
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

         // A body of another type throws ClassCastException, which is caught below.
         MyCircleModel jsonObj = (MyCircleModel) jsonResponse.body();
         if (jsonObj != null) {
            String status = AppUtilsKt.valueOrEmpty(jsonObj.getStatus());
            String message = AppUtilsKt.valueOrEmpty(jsonObj.getMessage());
            switch (status) {
               case "200":
                  CoordinatorLayout coordinatorLayout = activity.getCoordinatorLayout();
                  AppUtilsKt.showSnackbar(coordinatorLayout, message);
                  AppUtilsKt.savePreference(secondActivity, "is_circle", "Y");
                  // A null type would throw NullPointerException here, and the catch below would
                  // swallow it after the preference was already saved.
                  switch (activity.type) {
                     case "is_circle": {
                        Intent intent = new Intent();
                        // The result intent carries no extras, only the RESULT_OK code.
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        return;
                     }
                     case "is_interest": {
                        // The same type is forwarded as an extra. This activity is not finished
                        // here, so it stays under the new screen.
                        Intent intent = new Intent(this.activity, MyCirclesActivity.class);
                        intent.putExtra("type", activity.type);
                        activity.startActivity(intent);
                        return;
                     }
                  }
                  // Any other type simply closes the screen.
                  activity.finish();
                  return;
               case "401":
                  AppUtilsKt.logoutAndRedirect(secondActivity, message);
                  return;
               case "422":
                  // Validation-style 422 replies use a modal alert rather than a snackbar, so the
                  // user must dismiss it.
                  AppUtilsKt.showAlertDialog(activity, activity.getString(R.string.alert), message, DismissAlertListener.INSTANCE);
                  return;
               default:
                  //Do Nothing
            }
            // Reached for unknown statuses.
            CoordinatorLayout coordinatorLayout = activity.getCoordinatorLayout();
            AppUtilsKt.showSnackbar(coordinatorLayout, message);
         }
      } catch (Exception e) {
         // Exceptions are printed only, and no message reaches the user.
         e.printStackTrace();
      }
   }
}
