/*
 * Opens the chat partner's profile screen on click, passing the partner's id as the "user_id"
 * extra.
 */
package app.chat.listeners;

import android.content.Intent;
import android.view.View;

import com.taltarel.chat.ChatActivity;
import com.taltarel.profile.ProfileActivity;

public final class ProfileClickListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ProfileClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        //====Launching user profile activity======//
        String otherUserId = this.activity.getOtherUserId();
        // Clicks do nothing when the id is null, empty or the word "null" in any case. The profile
        // screen therefore never starts without a usable id.
        if (otherUserId != null && otherUserId.length() > 0 && !"null".equalsIgnoreCase(otherUserId)) {
            Intent intent = new Intent(this.activity, ProfileActivity.class);
            intent.putExtra("user_id", this.activity.getOtherUserId());
            this.activity.startActivity(intent);
        }
    }
}
