/*
 * Opens the chat screen for the tapped recent-chat row and passes that row's item, serialized to
 * JSON with Gson, under the "single_object" extra.
 */
package app.mingle.list

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.taltarel.chat.ChatActivity

class ChatOpenClickListener(private val adapter: RecentChatAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(adapter.context, ChatActivity::class.java)
        val gson = Gson()
        val data = gson.toJson(adapter.items[position])
        intent.putExtra("single_object", data)
        adapter.context.startActivity(intent)

        // In the new-chat flow, the launching activity finishes once the chat has been started.
        if (adapter.activityType == "is_new_chat")
            (adapter.context as Activity).finish()
    }
}
