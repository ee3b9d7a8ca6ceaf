/*
 * Acts as the NetworkCallHandler listener for the sign-in request. onError shows a long snackbar
 * with white text only when the coordinator layout exists and the message is neither empty nor
 * "null". onSuccess casts the body to SignInModel and passes any non-null body on.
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
 * Hands a sign-in reply to SignInActivity.handleSignInResponse. Errors appear as a snackbar.
 */
public final class SignInResponseCallback implements NetworkCallHandler.Listener {
   public final SignInActivity activity;

   public SignInResponseCallback(SignInActivity activity) {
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

         // The cast throws for any other body type, and that exception is only printed below.
         SignInModel jsonObj = (SignInModel) jsonResponse.body();
         // A null body, as with an empty reply, is silently ignored.
         if (jsonObj != null) SignInActivity.handleSignInResponse(activity, jsonObj);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
