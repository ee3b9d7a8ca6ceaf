/*
 * Tests LinkMatesActivity through a whole inner-circle life: create it with a linked mate, edit
 * its name and members, then delete it after a confirm. open() builds the screen for circle "1"
 * with an inner-circle id, where "0" gives the create screen, and waits for the mate list.
 * snackbar() polls until Material's snackbar text view exists. Each stage is a new activity, and
 * the store is checked under its lock after each one finishes.
 */
package com.taltarel.activities;

import static com.taltarel.activities.AddMatesActivityTest.icon;
import static com.taltarel.activities.AddMatesActivityTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.Store;
import com.taltarel.Backend;
import com.taltarel.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LinkMatesActivityTest {

    static LinkMatesActivity open(String innerCircleId, String name) {
        Intent intent = new Intent().putExtra("circle_id", "1").putExtra("inner_circle_id", innerCircleId).putExtra("name", name);
        LinkMatesActivity screen = Robolectric.buildActivity(LinkMatesActivity.class, intent).setup().get();
        // The adapter is set only after the mate list arrives, so a non-null adapter means the
        // rows exist.
        Backend.await(() -> screen.recyclerView.getAdapter() != null);
        return screen;
    }

    static String snackbar(Activity screen) {
        // The snackbar is added asynchronously, so its text view is looked up until it is found.
        Backend.await(() -> screen.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void anInnerCircleIsCreatedWithLinkedMatesEditedAndDeleted() {
        Store.User me = Backend.signedIn(Backend.account("lena@linkmates.test", "Lena", "Linker"));
        Store.User kim = Backend.account("kim@linkmates.test", "Kim", "Climber"), lou = Backend.account("lou@linkmates.test", "Lou", "Hiker");
        Backend.mates(me, kim);
        Backend.mates(me, lou);
        Store store = Backend.start().store;

        LinkMatesActivity create = open("0", "Add inner circle");
        assertEquals(create.getString(R.string.create_inner_circle), ((TextView) create.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = create.recyclerView;
        // Only Kim and Lou are mates, so the list holds exactly two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_link, icon(rowOf(list, "Kim Climber")));
        // The icon changes at once, without waiting for the server.
        rowOf(list, "Kim Climber").findViewById(R.id.iv_add).performClick();
        assertEquals(R.drawable.ic_tick_white, icon(rowOf(list, "Kim Climber")));
        create.btnSubmit.performClick();
        // An empty name is caught on the device with a snackbar.
        assertEquals(create.getString(R.string.please_enter_circle_name), snackbar(create));
        // A name of only spaces gets past the empty check and is refused with a dialog that
        // appears later.
        create.etName.setText("  ");
        create.btnSubmit.performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Please enter a name for the inner circle.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        create.etName.setText("Climbers");
        create.btnSubmit.performClick();
        Backend.await(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Store.InnerCircle climbers;
        synchronized (store) {
            // The new inner circle is the last one in the store's list.
            climbers = store.innerCircles.get(store.innerCircles.size() - 1);
            assertEquals("Climbers", climbers.name);
            assertEquals(List.of(kim), climbers.mates);
            // Kim, the only linked mate, gets a notification of type INNER_CIRCLE.
            assertTrue(store.notifications.stream().anyMatch(told -> told.to() == kim && told.type().equals(Store.INNER_CIRCLE)));
        }

        LinkMatesActivity edit = open(climbers.id, "Climbers");
        assertEquals("Climbers", edit.etName.getText().toString());
        assertEquals(R.drawable.ic_tick_white, icon(rowOf(edit.recyclerView, "Kim Climber")));
        // Tapping Kim, who is linked, unlinks him; tapping Lou links her, so the members swap.
        rowOf(edit.recyclerView, "Kim Climber").findViewById(R.id.iv_add).performClick();
        rowOf(edit.recyclerView, "Lou Hiker").findViewById(R.id.iv_add).performClick();
        edit.etName.setText("Walkers");
        edit.btnSubmit.performClick();
        Backend.await(edit::isFinishing);
        synchronized (store) {
            // The same stored object is updated in place, so the old reference shows the new name
            // and mates.
            assertEquals("Walkers", climbers.name);
            assertEquals(List.of(lou), climbers.mates);
        }

        LinkMatesActivity delete = open(climbers.id, "Walkers");
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels: nothing is deleted and the screen stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(delete.isFinishing());
        // The menu item is clicked again because the first dialog was closed; this time the
        // positive button deletes.
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(delete::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        synchronized (store) {
            assertFalse(store.innerCircles.contains(climbers));
        }
    }
}
