/*
 * Tests call the push service directly. Each push builds a Bundle as a data message, passes it to
 * onMessageReceived, and reads what the shadow NotificationManager now holds. One test checks that
 * nothing is posted while signed out, that title markup is stripped, and which activity each push
 * type's content intent opens. The other test checks that chat pushes are dropped while that chat
 * is open or the chat setting is off, while comment pushes still post.
 */
package com.taltarel.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import apiserver.Store;
import app.comments.CommentsActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.taltarel.Backend;
import com.taltarel.chat.ChatActivity;
import com.taltarel.mingle.MingleDetailsActivity;
import com.taltarel.mingle.TaltaRelActivity;
import com.taltarel.mycircle.MyCirclesActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own service instance.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    /** Delivers a data push as the push service does; returns the notifications now posted. */
    private List<Notification> push(String title, String text, String type, String id) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("title", title);
        data.putString("text", text);
        data.putString("type", type);
        data.putString("id", id);
        // The RemoteMessage is built straight from the bundle, so the service sees what a
        // delivered data message would carry.
        service.onMessageReceived(new RemoteMessage(data));
        return notifications.getAllNotifications();
    }

    private static Intent target(Notification notification) {
        // getSavedIntent gives back the intent the PendingIntent wraps, so its target component
        // and extras can be checked.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushShowsANotificationThatOpensTheScreenForItsType() {
        // No user is signed in yet, so this push must post nothing.
        push("Ann Lee", "Hi", "chat", "7");
        assertTrue("not signed in", notifications.getAllNotifications().isEmpty());

        Backend.signedIn(Backend.account("push-shown@example.com", "Ann", "Lee"));
        // Each pair maps a push type to the activity its notification should open. An empty type
        // falls through to TaltaRelActivity.
        String[][] cases = {{"comment", MingleDetailsActivity.class.getName()}, {"announcement", MingleDetailsActivity.class.getName()},
                {"participants", MingleDetailsActivity.class.getName()}, {"circle", CommentsActivity.class.getName()},
                {"innercircle", MyCirclesActivity.class.getName()}, {"chat", ChatActivity.class.getName()},
                {"", TaltaRelActivity.class.getName()}};
        for (String[] type : cases) {
            // The title is sent with <b> tags, and the notification is expected to show only the
            // plain text "Ann Lee".
            Notification shown = push("<b>Ann Lee</b>", "About " + type[0], type[0], "42").get(0);
            assertEquals("Ann Lee", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("About " + type[0], shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(type[1], target(shown).getComponent().getClassName());
        }
        // The push's id and type are forwarded as extras to the details screen.
        Intent details = target(push("Ann Lee", "New comment", "comment", "42").get(0));
        assertEquals("42", details.getStringExtra("id"));
        assertEquals("comment", details.getStringExtra("type"));
        assertEquals("42", target(push("Ann Lee", "Hi", "chat", "42").get(0)).getStringExtra("id"));
    }

    @Test
    public void chatPushesAreDroppedWhenTheSettingIsOffOrThatChatIsOpen() {
        Store.User me = Backend.signedIn(Backend.account("push-dropped@example.com", "Ann", "Lee"));
        Store.User mate = Backend.account("push-dropped-mate@example.com", "Bea", "Stone");
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", mate.id);
        // setup() leaves the chat with the mate resumed. A chat push from that mate is dropped,
        // but a comment push with the same id still posts.
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, chat).setup();
        assertTrue(push("Bea Stone", "Hi", "chat", mate.id).isEmpty());
        assertEquals(1, push("Bea Stone", "A comment", "comment", mate.id).size());
        // Pausing and stopping the chat means it no longer counts as open, so the next chat push
        // posts.
        open.pause().stop();
        assertEquals("Hi again", push("Bea Stone", "Hi again", "chat", mate.id).get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The notifications are cleared first, so the following checks see only new ones. commit()
        // writes n_chat "0" synchronously before the next push. After that chat pushes are
        // dropped, while comments still post.
        RuntimeEnvironment.getApplication().getSharedPreferences("TaltaRel", 0).edit().putString("n_chat", "0").commit();
        assertTrue(push("Bea Stone", "Still there?", "chat", mate.id).isEmpty());
        assertEquals(1, push("Bea Stone", "A comment", "comment", me.id).size());
    }
}
