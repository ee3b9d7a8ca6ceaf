/*
 * Opens ProfileActivity for a user when tapped, using the owning CommentsAdapter's context.
 */
package app.mingle.list;

import android.content.Intent;
import android.view.View;

import com.taltarel.profile.ProfileActivity;

import kotlin.jvm.internal.Ref;

public final class ProfileOpenListener implements View.OnClickListener {
   public final CommentsAdapter owner;
   public final Ref.ObjectRef userIdRef;

   public ProfileOpenListener(CommentsAdapter owner, Ref.ObjectRef userIdRef) {
      this.owner = owner;
      this.userIdRef = userIdRef;
   }

   @Override
   public final void onClick(View v) {
      CommentsAdapter adapter = this.owner;
      // The id is read from the shared Kotlin Ref at click time, so later writes to it are seen.
      // It must be a non-null String, and "" or "null" in any case opens nothing.
      String userId = (String)this.userIdRef.element;
      if (userId.length() > 0 && !"null".equalsIgnoreCase(userId)) {
         Intent profileIntent = new Intent(adapter.context, ProfileActivity.class);
         profileIntent.putExtra("user_id", userId);
         adapter.context.startActivity(profileIntent);
      }
   }
}
