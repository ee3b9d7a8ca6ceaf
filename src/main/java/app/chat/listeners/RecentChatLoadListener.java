/*
 * Loads the recent chats once an authentication task completes successfully. A failed task ends
 * silently with no message.
 */
package app.chat.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.taltarel.chat.RecentChatActivity;

public final class RecentChatLoadListener implements OnCompleteListener<AuthResult> {
    public final RecentChatActivity activity;

    public RecentChatLoadListener(RecentChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<AuthResult> task) {
        // SignUpCompleteListener attaches this to account creation, so a failure there ends the
        // sign-in chain.
        if (task.isSuccessful()) activity.loadRecentChats();
    }
}
