package app.listeners;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.taltarel.activities.SignInActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtilsKt;

/**
 * Fills the social sign-in params from the Facebook profile JSON, then registers the user.
 */
public final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
   public final SignInActivity.FacebookLoginCallback owner;

   public FacebookProfileCallback(SignInActivity.FacebookLoginCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
      try {
         // opt gives null for a field the user did not share, e.g. the email; adding "" turns it (and a
         // JSON null) into the text "null", which valueOrEmpty empties, so the server says what is
         // missing. The id always comes, and get throws JSONException without it.
         String firstName = AppUtilsKt.valueOrEmpty(jsonObject.opt("first_name") + "");
         String lastName = AppUtilsKt.valueOrEmpty(jsonObject.opt("last_name") + "");
         String emailStr = AppUtilsKt.valueOrEmpty(jsonObject.opt("email") + "");
         String idStr = AppUtilsKt.valueOrEmpty(jsonObject.get("id") + "");
         // Fall back to the first name when no last name is given
         String lastValue;
         if (lastName.length() == 0) {
            lastValue = firstName;
         } else {
            lastValue = lastName;
         }
         // Cleared first so no params from an earlier attempt are sent.
         owner.activity.params.clear();
         owner.activity.params.put("first_name", firstName);
         owner.activity.params.put("last_name", lastValue);
         owner.activity.params.put("email", emailStr);
         owner.activity.params.put("social_id", idStr);
         owner.activity.params.put("register_type", "facebook");

         AppUtilsKt.deleteFacebookPermissions();

         // Runs only after every param above has been set.
         owner.activity.checkTermsAndConditions(emailStr);

      } catch (JSONException e) {
         e.printStackTrace();
      }

   }
}
