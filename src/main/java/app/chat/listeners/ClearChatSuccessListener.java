/*
 * Reloads the recent chat list after a task succeeds, such as clearing a chat.
 */
package app.chat.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.taltarel.chat.RecentChatActivity;

public final class ClearChatSuccessListener implements OnSuccessListener {
    public final RecentChatActivity activity;

    public ClearChatSuccessListener(RecentChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object o) {
        // The result object is never inspected; any success triggers a full reload.
        activity.loadRecentChats();
    }
}
