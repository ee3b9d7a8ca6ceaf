/*
 * Turns Firebase data messages into a notification for a logged-in user, chooses from the message
 * "type" which screen a tap opens, and stores refreshed push tokens. A message passes through the
 * login check, the chat opt-out, the choice of target screen, then the notification build on
 * channel "CH_ID". On Android O and later the channel is created silent and a bundled sound is
 * played directly instead. Every notification is posted with id 1, so each new one replaces the
 * one before. Chat messages whose id equals SessionStore.openChatUserId are dropped silently.
 */
package com.taltarel.pushnotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.Html

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.taltarel.R
import com.taltarel.chat.ChatActivity
import com.taltarel.mingle.TaltaRelActivity
import com.taltarel.mingle.MingleDetailsActivity
import com.taltarel.mycircle.MyCirclesActivity

import app.comments.CommentsActivity
import app.util.SessionStore
import app.util.getPreferenceString
import app.util.isNotNullOrEmpty
import app.util.savePreference
import app.util.valueOrEmpty

/**
 * Firebase is used to receive and display push notifications in this app.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param pushMessage The remote data received from FCM.
     */
    override fun onMessageReceived(pushMessage: RemoteMessage) {

        // Messages are ignored unless the stored "is_login" preference equals "Y", in any case.
        if (getPreferenceString(this, "is_login").equals("Y", ignoreCase = true)) {

            // Check if message contains data payload.
            if (pushMessage.data.isNotEmpty()) {

                // The four payload keys are read through valueOrEmpty, so a missing key does not
                // make the comparisons below throw.
                val title = pushMessage.data["title"].valueOrEmpty()
                val text = pushMessage.data["text"].valueOrEmpty()
                val type = pushMessage.data["type"].valueOrEmpty()
                val id = pushMessage.data["id"].valueOrEmpty()

                // check if chat notifications are enabled
                if (type == "chat" && getPreferenceString(this, "n_chat") == "0") {
                    // do not show notification for chats
                    return
                } // else carry on with the logic

                // "comment", "announcement" and "participants" open the details screen with id and
                // type; "chat" opens chat with id; "circle" and "innercircle" carry no extras; any
                // other type opens TaltaRelActivity.
                val intent = when (type) {
                    "comment", "announcement", "participants" -> {
                        Intent(this, MingleDetailsActivity::class.java).apply {
                            putExtra("id", id)
                            putExtra("type", type)
                        }
                    }
                    "circle" -> {
                        Intent(this, CommentsActivity::class.java)
                    }
                    "innercircle" -> {
                        Intent(this, MyCirclesActivity::class.java)
                    }
                    "chat" -> {
                        Intent(this, ChatActivity::class.java).apply {
                            putExtra("id", id)
                        }
                    }
                    else -> {
                        Intent(this, TaltaRelActivity::class.java)
                    }
                }

                // If the target activity is already in the task, the activities above it are
                // cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // Pending intent that opens the chosen screen when the notification is tapped.
                val pendingIntent = PendingIntent.getActivity(
                        this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                // Title and text are parsed as HTML, in legacy mode on N and later; BigTextStyle
                // shows the whole text when expanded.
                val notification = NotificationCompat.Builder(this, "CH_ID")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY) else
                            Html.fromHtml(title))
                        .setContentText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) else
                            Html.fromHtml(text))
                        .setStyle(NotificationCompat.BigTextStyle()
                                .bigText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) else
                                    Html.fromHtml(text)))
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)

                val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Uses the same id as the builder; the channel's own sound is cleared so only
                    // the sound played below is heard.
                    val notificationChannel = NotificationChannel(
                            "CH_ID", "Corkwall", NotificationManager.IMPORTANCE_DEFAULT)
                    notificationChannel.enableLights(true)
                    notificationChannel.enableVibration(true)
                    notificationChannel.setSound(null,null)
                    notificationManager.createNotificationChannel(notificationChannel)

                    try {
                        // The sound comes from the app's raw resources and is played only on O and
                        // later.
                        val notifySound = Uri.parse("android.resource://$packageName/${R.raw.mb_sound}")
                        val sound = RingtoneManager.getRingtone(applicationContext, notifySound)
                        // Only for a notification that is posted below.
                        if (id != SessionStore.openChatUserId || type != "chat") sound.play()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // a chat notification whose id matches the stored value is not shown
                if (id == SessionStore.openChatUserId) {
                    // A matching id suppresses only chat messages; other types with the same id
                    // are still shown.
                    if (type != "chat") {
                        // display the notification
                        notificationManager.notify(1, notification.build())
                    }
                } else {
                    // display the notification
                    notificationManager.notify(1, notification.build())
                }
            }
        }
    }

    /**
     * Called when a new push token is issued; stores it when it is not empty.
     *
     * @param pushToken The new token
     */
    override fun onNewToken(pushToken: String) {
        // Only a non-empty token is saved, under the "push_token" preference.
        if (pushToken.isNotNullOrEmpty()) {
            savePreference(this, "push_token", pushToken)
        }
    }
}
