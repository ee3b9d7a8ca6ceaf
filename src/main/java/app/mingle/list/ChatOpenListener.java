/*
 * On tap, opens ChatActivity for the mate at the stored position, passing that mate serialized to
 * JSON with Gson as the "single_object" extra.
 */
package app.mingle.list;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.taltarel.chat.ChatActivity;

public final class ChatOpenListener implements View.OnClickListener {
   public final BelnoNexAdapter owner;
   public final int position;

   public ChatOpenListener(BelnoNexAdapter owner, int position) {
      this.owner = owner;
      this.position = position;
   }

   @Override
   public final void onClick(View v) {
      BelnoNexAdapter adapter = this.owner;
      int position = this.position;
      // Only an empty list is skipped. The position is the one stored at bind time, so the list
      // must still hold that index.
      if (!adapter.mates.isEmpty()) {
         Intent chatIntent = new Intent(adapter.context, ChatActivity.class);
         chatIntent.putExtra("single_object", (new Gson()).toJson(adapter.mates.get(position)));
         adapter.context.startActivity(chatIntent);
      }
   }
}
