/*
 * Robolectric tests of the one-to-one chat screen, run against the in-memory Firebase database and
 * storage and the Backend store. The static helpers read database paths and write what the
 * partner's device would write: credentials and messages. They also open the chat with a mate's
 * JSON, lay out the list to reach rows, read the snackbar, and drive the attachment dialog and the
 * activities the chat starts for a result. The tests check what the screen writes under
 * conversations and users/<id>/conversations, the pushes recorded in the store, row text and
 * alignment, and the message menu. They also cover refused writes, missing data and a destroyed
 * screen.
 */
package com.taltarel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import app.util.AppUtilsKt;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.karumi.dexter.DexterActivity;
import com.taltarel.Backend;
import com.taltarel.R;
import com.taltarel.activities.PreviewImageActivity;
import com.taltarel.custom.imagepicker.pix.Pix;
import com.taltarel.mingle.SelectLocationActivity;
import com.taltarel.profile.ProfileActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The value at the path of the in-memory database (Map, String, Long, Boolean), null when absent. */
    static Object value(String path) {
        // A one-element array lets the anonymous listener hand the value out. The listener is
        // never removed, so it stays attached for the rest of the test.
        Object[] seen = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling the main looper delivers the listener's first callback. seen[0] stays null if
        // nothing was delivered or the path holds no value.
        shadowOf(Looper.getMainLooper()).idle();
        return seen[0];
    }

    /** What the partner's device writes: the name and push token under users/<id>/credentials. */
    static void credentials(Store.User user, String token) {
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("first_name", user.profile.get("first_name"));
        credentials.put("last_name", user.profile.get("last_name"));
        credentials.put("notificationToken", token);
        credentials.put("profile_picture", "");
        FirebaseDatabase.getInstance().getReference().child("users/" + user.id + "/credentials").setValue(credentials);
    }

    /** A message as the sender's device writes it into conversations/<key>, joining both users to the conversation. */
    static void message(String key, Store.User from, Store.User to, String type, String content, long timestamp) {
        Map<String, Object> message = new HashMap<>();
        // Ids are stored as ints parsed from the string ids, and the text test reads them back as
        // Long.
        message.put("from_id", Integer.parseInt(from.id));
        message.put("to_id", Integer.parseInt(to.id));
        message.put("is_read", false);
        message.put("timestamp", timestamp);
        message.put("type", type);
        // Content is encrypted with the app's own helper, so the screen has to decrypt it before
        // showing it.
        message.put("content", AppUtilsKt.encrypt(content));
        // push() gives each message its own child key. The two users' conversation entries below
        // both point at the same conversation key.
        FirebaseDatabase.getInstance().getReference().child("conversations/" + key).push().setValue(message);
        FirebaseDatabase.getInstance().getReference().child("users/" + from.id + "/conversations/" + to.id).setValue(Map.of("location", key));
        FirebaseDatabase.getInstance().getReference().child("users/" + to.id + "/conversations/" + from.id).setValue(Map.of("location", key));
    }

    /** Opens the chat as a recent-chat or My Mates row does: the mate as JSON under "single_object". */
    static ChatActivity open(Store.User mate, String token) {
        // The JSON is built by string concatenation, with verified set to 1 and an empty picture.
        // A null last name would appear in it as the text null.
        String json = "{\"id\":\"" + mate.id + "\",\"first_name\":\"" + mate.profile.get("first_name") + "\",\"last_name\":\""
                + mate.profile.get("last_name") + "\",\"profile_picture\":\"\",\"notificationToken\":\"" + token + "\",\"verified\":\"1\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("single_object", json);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind holders for the
        // positions that fit. A position beyond that area gives a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(RecyclerView list) {
        // Returns 0 while the screen has no adapter yet, so awaits on the count can start before
        // the first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String snackbar(Activity screen) {
        // Idling first lets a snackbar posted to the main looper appear. An empty string means no
        // snackbar view was found.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** The pair: me signed in on this device, and my mate. */
    static Store.User[] pair(String name) {
        Store.User me = Backend.signedIn(Backend.account(name + "-me@example.com", "Ann", "Lee"));
        Store.User mate = Backend.account(name + "-mate@example.com", "Bea", "Stone");
        // Only the first user is signed in. The link makes the two users mates, which the first
        // test shows is what turns the input box on.
        Backend.mates(me, mate);
        return new Store.User[]{me, mate};
    }

    @Test
    public void onlyMatesGetTheInputBox() {
        Store.User[] pair = pair("permission");
        ChatActivity mateChat = open(pair[1], "");
        Backend.await(() -> mateChat.llChatBox.getVisibility() == View.VISIBLE);

        Store.User stranger = Backend.account("permission-stranger@example.com", "Cy", "Moss");
        ChatActivity strangerChat = open(stranger, "");
        // A stranger gives no event to wait for, so the test waits 1.5 seconds of wall-clock time
        // and then checks the box stayed gone.
        long answered = System.currentTimeMillis() + 1500;
        Backend.await(() -> System.currentTimeMillis() > answered);
        assertEquals(View.GONE, strangerChat.llChatBox.getVisibility());
    }

    @Test
    public void aTextIsStoredEncryptedForBothShownDecryptedAndPushedToThePartner() {
        Store.User[] pair = pair("text");
        Store.User me = pair[0], mate = pair[1];
        ChatActivity chat = open(mate, "token-bea");
        assertEquals("Bea Stone", chat.tvName.getText().toString());

        // Whitespace only: the screen shows a toast and writes nothing, so no conversation entry
        // exists for me.
        chat.etMessage.setText("  ");
        chat.imgSend.performClick();
        assertEquals(chat.getString(R.string.type_a_message), ShadowToast.getTextOfLatestToast());
        assertNull(value("users/" + me.id + "/conversations/" + mate.id));

        chat.etMessage.setText("See you at eight, 100% sure");
        chat.imgSend.performClick();
        Backend.await(() -> count(chat.recyclerView) == 1);
        assertEquals("", chat.etMessage.getText().toString());
        // The screen chooses the conversation key on the first send, and both users' entries must
        // point to that key.
        String key = chat.getConversationKey();
        assertEquals(Map.of("location", key), value("users/" + me.id + "/conversations/" + mate.id));
        assertEquals(Map.of("location", key), value("users/" + mate.id + "/conversations/" + me.id));
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) value("conversations/" + key)).values().iterator().next();
        assertEquals("text", stored.get("type"));
        // The stored content differs from the typed text but decrypts back to it, so the text is
        // never written in plain form.
        assertNotEquals("See you at eight, 100% sure", stored.get("content"));
        assertEquals("See you at eight, 100% sure", AppUtilsKt.decrypt((String) stored.get("content")));
        // The int ids written by the screen come back from the in-memory database as Long.
        assertEquals(Long.parseLong(me.id), stored.get("from_id"));
        assertEquals(Long.parseLong(mate.id), stored.get("to_id"));

        View mine = row(chat.recyclerView, 0);
        assertEquals("See you at eight, 100% sure", ((TextView) mine.findViewById(R.id.tv_message)).getText().toString());
        // My own messages are end-aligned. Masking with Gravity.END ignores any other gravity
        // bits.
        assertEquals(Gravity.END, ((LinearLayoutCompat) mine.findViewById(R.id.ll_main)).getGravity() & Gravity.END);

        // The store's push list is read only while holding the store's monitor, the same object
        // the await lambda locks.
        Store store = Backend.start().store;
        Backend.await(() -> {
            synchronized (store) {
                return store.pushes.stream().anyMatch(push -> push.to().equals("token-bea"));
            }
        });
        synchronized (store) {
            Store.Push push = store.pushes.stream().filter(row -> row.to().equals("token-bea")).findFirst().get();
            // The push data carries my full name as title, the plain text, and my id with the chat
            // type, so the partner's device knows which chat it belongs to.
            assertEquals(Map.of("title", "Ann Lee", "text", "See you at eight, 100% sure", "type", "chat", "id", me.id, "click_action", "chat"), push.data());
        }

        // The partner answers: the reply comes in live, on the left, newest at the end, and is marked read.
        message(key, mate, me, "text", "Great", System.currentTimeMillis() / 1000);
        Backend.await(() -> count(chat.recyclerView) == 2);
        View theirs = row(chat.recyclerView, 1);
        assertEquals("Great", ((TextView) theirs.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(Gravity.START, ((LinearLayoutCompat) theirs.findViewById(R.id.ll_main)).getGravity() & Gravity.START);
        Map<?, ?> messages = (Map<?, ?>) value("conversations/" + key);
        // The screen writes is_read true on the partner's message it received. Row 1's key finds
        // that message in the stored map.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) messages.get(chat.getMessages().get(1).getKey())).get("is_read"));

        chat.llInfo.performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(mate.id, profile.getStringExtra("user_id"));
    }

    @Test
    public void openedFromAPushTheChatReadsThePartnerFromTheDatabase() {
        Store.User[] pair = pair("push");
        credentials(pair[1], "token-push");
        // Only the partner's id is passed, as a push would pass it. The name and token must come
        // from the credentials written above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", pair[1].id);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Backend.await(() -> chat.llChatBox.getVisibility() == View.VISIBLE);
        assertEquals("Bea Stone", chat.tvName.getText().toString());
        chat.etMessage.setText("Hi");
        chat.imgSend.performClick();
        Store store = Backend.start().store;
        Backend.await(() -> {
            synchronized (store) {
                // A push to the token that exists only in the database shows the screen read the
                // partner from there.
                return store.pushes.stream().anyMatch(push -> push.to().equals("token-push") && push.data().get("text").equals("Hi"));
            }
        });
    }

    @Test
    public void sendingStopsWhenACoordinateOrAnIdIsMissing() {
        Store.User[] pair = pair("missing");
        ChatActivity chat = open(pair[1], "");
        Backend.await(() -> chat.llChatBox.getVisibility() == View.VISIBLE);
        chat.imgAttachment.performClick();
        AlertDialog attach = (AlertDialog) ShadowDialog.getLatestDialog();
        attach.findViewById(R.id.img_location).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        // The map answers with a latitude but no longitude. The screen must refuse with a snackbar
        // and write no conversation entry.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("latitude", "48.85"));
        assertEquals(chat.getString(R.string.pls_select_location), snackbar(chat));
        assertNull(value("users/" + pair[0].id + "/conversations/" + pair[1].id));

        // A push without the sender's id opens a chat with no partner: sending is refused.
        ChatActivity noPartner = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)).setup().get();
        // An intent with no extras gives the chat no partner id.
        noPartner.etMessage.setText("Hello?");
        noPartner.imgSend.performClick();
        assertEquals(chat.getString(R.string.something_went_wrong), snackbar(noPartner));
    }
    /** Taps the attachment button and the option (img_take_photo, img_gallery_photo, img_location) in its dialog. */
    static void attach(ChatActivity chat, int option) {
        chat.imgAttachment.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(option).performClick();
    }

    /** Builds the screen the chat started for a result, lets it answer as it does, and hands the answer back. */
    static void answer(ChatActivity chat, Class<? extends Activity> screen, java.util.function.Consumer<Activity> use) {
        // Takes the latest activity the chat started for a result and checks its class. It then
        // runs that activity with the same intent and feeds its result code and data back, so the
        // chat's result handling runs as it would on a device.
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity started = Robolectric.buildActivity(screen, intent).setup().get();
        use.accept(started);
        shadowOf(chat).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    static File picture() throws IOException {
        // nanoTime in the name keeps files from different calls apart. The file is a 40 by 30 red
        // PNG in the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void aPhotoGoesThroughPickerCropAndStorageAndALocationThroughTheMap() throws IOException {
        Store.User[] pair = pair("media");
        ChatActivity chat = open(pair[1], "token-media");
        Backend.await(() -> chat.llChatBox.getVisibility() == View.VISIBLE);
        // Granting the permissions beforehand lets the permission check finish without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        attach(chat, R.id.img_gallery_photo);
        // The permission check starts its activity through the application, so it is taken from
        // the application's shadow and built. Once idle, the picker has been started for a result.
        Intent dexter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        shadowOf(Looper.getMainLooper()).idle();
        File picked = picture();
        Intent pix = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Pix.class.getName(), pix.getComponent().getClassName());
        // Pix answers with the picked file's path under image_results, and the chat then starts
        // the cropper.
        shadowOf(chat).receiveResult(pix, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_results", new ArrayList<>(List.of(picked.getPath()))));
        answer(chat, CropImageActivity.class, crop -> {
            ArrayList<View> buttons = new ArrayList<>();
            // The crop button is found by its Crop text, and clicking it sets the cropper's
            // result.
            crop.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
            buttons.get(0).performClick();
        });
        Backend.await(() -> count(chat.recyclerView) == 1);
        String url = AppUtilsKt.decrypt(chat.getMessages().get(0).getContent());
        assertEquals("photo", chat.getMessages().get(0).getType());
        // The photo message holds an encrypted file: URL under messagePics that points to an
        // existing file in the in-memory storage.
        assertTrue(url, url.startsWith("file:") && url.contains("/messagePics/") && new File(Uri.parse(url).getPath()).isFile());
        assertEquals(View.VISIBLE, row(chat.recyclerView, 0).findViewById(R.id.img_chat).getVisibility());

        attach(chat, R.id.img_location);
        Intent map = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(chat).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("latitude", "48.85").putExtra("longitude", "2.35"));
        Backend.await(() -> count(chat.recyclerView) == 2);
        assertEquals("location", chat.getMessages().get(1).getType());
        // A location is stored as latitude and longitude joined by a colon, then encrypted.
        assertEquals("48.85:2.35", AppUtilsKt.decrypt(chat.getMessages().get(1).getContent()));

        Store store = Backend.start().store;
        Backend.await(() -> {
            synchronized (store) {
                return store.pushes.stream().filter(push -> push.to().equals("token-media")).count() == 2;
            }
        });
        synchronized (store) {
            // Each push text is a fixed label for the message type, in send order, never the URL
            // or the coordinates.
            assertEquals(List.of("\uD83D\uDCF7 Photo", "\uD83D\uDCCD Location"), store.pushes.stream()
                    .filter(push -> push.to().equals("token-media")).map(push -> push.data().get("text")).collect(Collectors.toList()));
        }
    }

    /** Taps the message row and picks the menu entry with that label; returns the labels offered. */
    static List<String> menu(ChatActivity chat, int position, String choice) {
        // Clicking the bubble opens a list dialog. Its labels are collected in adapter order and
        // the choice is clicked by its index, which is -1 when the label is absent.
        row(chat.recyclerView, position).findViewById(R.id.ll_main).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(String.valueOf(list.getAdapter().getItem(i)));
        shadowOf(list).performItemClick(labels.indexOf(choice));
        shadowOf(Looper.getMainLooper()).idle();
        return labels;
    }

    @Test
    public void theMenuCopiesAndDeletesOwnMessagesAndATapOpensThePhotoOrTheMap() throws IOException {
        Store.User[] pair = pair("menu");
        Store.User me = pair[0], mate = pair[1];
        // A real file is uploaded under messagePics so a later delete can be seen through
        // getDownloadUrl failing.
        StorageReference file = FirebaseStorage.getInstance().getReference().child("messagePics/menu-" + System.nanoTime() + ".png");
        file.putFile(Uri.fromFile(picture()));
        String url = file.getDownloadUrl().getResult().toString();
        String key = FirebaseDatabase.getInstance().getReference().child("conversations").push().getKey();
        // Two messages from me and a location from the mate, with rising timestamps, fill
        // positions 0, 1 and 2.
        message(key, me, mate, "text", "Bring snacks", 1_700_000_000L);
        message(key, me, mate, "photo", url, 1_700_000_100L);
        message(key, mate, me, "location", "48.85:2.35", 1_700_000_200L);
        ChatActivity chat = open(mate, "");
        Backend.await(() -> count(chat.recyclerView) == 3);

        // My own text offers Copy, Delete and Cancel. The mate's location at position 2 offers no
        // Delete.
        assertEquals(List.of("Copy", "Delete", "Cancel"), menu(chat, 0, "Copy"));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bring snacks", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(List.of("Copy", "Cancel"), menu(chat, 2, "Cancel"));

        row(chat.recyclerView, 1).findViewById(R.id.img_chat).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(url, preview.getStringExtra("image"));
        row(chat.recyclerView, 2).findViewById(R.id.img_chat).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), map.getComponent().getClassName());
        // The map opens in chat mode, with the stored coordinates parsed into double extras.
        assertEquals("is_chat", map.getStringExtra("type"));
        assertEquals(48.85, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(2.35, map.getDoubleExtra("longitude", 0), 1e-9);

        String photoKey = chat.getMessages().get(1).getKey();
        // Deleting the photo removes its row, its database child and its stored file, and leaves
        // the first message unchanged.
        menu(chat, 1, "Delete");
        assertEquals(2, count(chat.recyclerView));
        assertNull(value("conversations/" + key + "/" + photoKey));
        assertTrue(file.getDownloadUrl().getException() != null);
        assertEquals("Bring snacks", AppUtilsKt.decrypt(chat.getMessages().get(0).getContent()));
    }

    @Test
    public void aRefusedWriteIsToldAndTheNextSendGoesThrough() {
        Store.User[] pair = pair("refused");
        ChatActivity chat = open(pair[1], "");
        Backend.await(() -> chat.llChatBox.getVisibility() == View.VISIBLE);
        // Paths in this set are refused by the in-memory database, and the screen sees those
        // writes fail.
        Set<String> rules = FirebaseDatabase.getInstance().readOnly;
        try {
            // The database's rules refuse the first message of a new conversation, then one in the existing conversation.
            rules.add("conversations");
            chat.etMessage.setText("First");
            chat.imgSend.performClick();
            // After the refused first write, the text stays in the box, so the next click resends
            // it without retyping.
            assertEquals(chat.getString(R.string.failed_message), snackbar(chat));
            rules.clear();
            chat.imgSend.performClick();
            Backend.await(() -> count(chat.recyclerView) == 1);
            // Now only the existing conversation's path is refused, so the second message fails
            // inside a conversation that already exists.
            rules.add("conversations/" + chat.getConversationKey());
            chat.etMessage.setText("Second");
            chat.imgSend.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            rules.clear();
            chat.imgSend.performClick();
            Backend.await(() -> count(chat.recyclerView) == 2);
        } finally {
            // Cleared in finally so a failed assertion leaves no refused paths behind for other
            // tests.
            rules.clear();
        }
    }

    @Test
    public void aRetryAddsNoSecondListenerAndAClosedChatListensNoMore() {
        Store.User[] pair = pair("listeners");
        Store.User me = pair[0], mate = pair[1];
        // A conversation whose messages were all deleted: the empty text shows.
        String key = FirebaseDatabase.getInstance().getReference().child("conversations").push().getKey();
        // Only my side points at the key and the conversation holds no messages, so the screen
        // shows tvNoData.
        FirebaseDatabase.getInstance().getReference().child("users/" + me.id + "/conversations/" + mate.id).setValue(Map.of("location", key));
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", mate.id)).setup();
        ChatActivity chat = screen.get();
        Backend.await(() -> chat.tvNoData.getVisibility() == View.VISIBLE);
        // Clicking tvNoData loads again. The message written next must appear once, which shows no
        // second listener was added.
        chat.tvNoData.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        message(key, mate, me, "text", "Hi", 1_700_000_000L);
        Backend.await(() -> count(chat.recyclerView) > 0);
        assertEquals(1, chat.getMessages().size());

        // Closed, the screen neither shows nor marks read a later message.
        screen.pause().stop().destroy();
        // After destroy, a new message must neither be added to the screen's list nor marked read.
        message(key, mate, me, "text", "Still there?", 1_700_000_100L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chat.getMessages().size());
        // Only the first Hi is marked read. A listener still attached would have marked the second
        // message too.
        assertEquals(1, ((Map<?, ?>) value("conversations/" + key)).values().stream().filter(row -> Boolean.TRUE.equals(((Map<?, ?>) row).get("is_read"))).count());
    }

    @Test
    public void aDeleteAfterTheListShiftedDeletesTheChosenMessage() {
        Store.User[] pair = pair("shift");
        String key = FirebaseDatabase.getInstance().getReference().child("conversations").push().getKey();
        for (String text : List.of("One", "Two", "Three")) message(key, pair[0], pair[1], "text", text, 1_700_000_000L);
        ChatActivity chat = open(pair[1], "");
        Backend.await(() -> count(chat.recyclerView) == 3);
        // "One" is deleted, and before the database answers the menu of "Three" is opened; then Delete is chosen there.
        row(chat.recyclerView, 0).findViewById(R.id.ll_main).performClick();
        // Item 1 of the menu for my own message is Delete, so this asks to delete One.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        row(chat.recyclerView, 2).findViewById(R.id.ll_main).performClick();
        AlertDialog three = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling after the menu for Three is open lets the first delete finish and shift the list.
        // Choosing Delete afterwards must still delete Three, not the row now at position 2.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(three.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chat.getMessages().size());
        assertEquals("Two", AppUtilsKt.decrypt(chat.getMessages().get(0).getContent()));
        // Only Two is left in the database, matching the single message on screen.
        assertEquals(1, ((Map<?, ?>) value("conversations/" + key)).size());
    }
}
