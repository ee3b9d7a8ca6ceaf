/*
 * Acts as the NetworkCallHandler listener for a retried sign-in request, with the same handling as
 * the first attempt. The coordinator layout comes from SignInActivity's static accessor. onError
 * skips empty and "null" messages. onSuccess casts the body to SignInModel and forwards only a
 * non-null model.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.taltarel.R;
import com.taltarel.activities.SignInActivity;
import com.taltarel.models.SignInModel;

import app.network.NetworkCallHandler;

import retrofit2.Response;

/**
 * Passes a retried sign-in reply to SignInActivity.handleSignInResponse. Errors are shown in a snackbar.
 */
public final class SignInRetryCallback implements NetworkCallHandler.Listener {
   public final SignInActivity activity;

   public SignInRetryCallback(SignInActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onError(int responseCode, String message) {
      // A null message would make length() throw.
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
         // A body of any other type throws ClassCastException here.
         SignInModel model = (SignInModel) jsonResponse.body();
         if (model != null) {
            SignInActivity.handleSignInResponse(activity, model);
         }
      } catch (Exception e) {
         // Any failure, in the cast or in handleSignInResponse, is only printed.
         e.printStackTrace();
      }
   }
}
