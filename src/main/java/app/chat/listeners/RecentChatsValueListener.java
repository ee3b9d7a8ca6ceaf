/*
 * Builds one row of the recent-chats list from a user's database node and keeps that row current
 * with the conversation's latest message. One read of the user copies the id, names, token and
 * picture from "credentials" into a new MatesModel.Result. It then listens to the conversation's
 * last-keyed message, and each message it reports fills the row's message fields. The row is then
 * re-added to the activity's results, which are re-sorted newest first. The detach action is kept
 * in the activity's listener list.
 */
package app.chat.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.taltarel.R;
import com.taltarel.chat.RecentChatActivity;
import com.taltarel.models.MatesModel;

import java.util.Collections;
import java.util.Objects;

import app.network.LoadingDialog;
import app.util.AppUtilsKt;
import app.util.AndroidExtensionsKt;

public final class RecentChatsValueListener implements ValueEventListener {
    public RecentChatsValueListener(RecentChatActivity activity, String conversationId, LoadingDialog dialog) {
        this.conversationId = conversationId;
        this.activity = activity;
        this.dialog = dialog;
    }

    public final RecentChatActivity activity;
    public final LoadingDialog dialog;
    /**
     * The key under "conversations" whose last message supplies this row's content, sender, read
     * flag, timestamp and type.
     */
    public final String conversationId;

    @Override
    public void onCancelled(DatabaseError databaseError) {
        final CoordinatorLayout coordinatorLayout = activity.getCoordinatorLayout();
        String strMsg = databaseError.getMessage();
        // Only non-empty text that is not the word "null" is shown in the snackbar.
        boolean flag = strMsg.length() > 0 && !"null".equalsIgnoreCase(strMsg);
        if (coordinatorLayout != null && flag) {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, strMsg, Snackbar.LENGTH_LONG);
            final View snackView = AndroidExtensionsKt.findInSnackbarView(snackbar, R.id.snackbar_text);
            ((TextView) snackView).setTextColor(Color.WHITE);
            snackbar.show();
        }
        // Refreshed even after an error; every path in this class ends in updateListVisibility.
        RecentChatActivity.updateListVisibility(activity, dialog);
    }

    @Override
    public void onDataChange(DataSnapshot ds) {
        // Read once: later changes to the user's node would each attach another message listener.
        FirebaseDatabase.getInstance().getReference().child("users").child(ds.getKey()).removeEventListener(this);
        // A missing user node adds no row but still passes through updateListVisibility.
        if (ds.exists()) {
            //----Initializing mates model result----//
            final MatesModel.Result matesResult = new MatesModel().new Result();
            DataSnapshot mateSnapshot = ds.child("credentials");
            //-----Setting the result's values from the credentials-----//
            String key = ds.getKey();
            // Throws if the snapshot has no key rather than storing a null id.
            Objects.requireNonNull(key);
            matesResult.setId(AppUtilsKt.valueOrEmpty(key));
            matesResult.setFirst_name(AppUtilsKt.valueOrEmpty(String.valueOf(mateSnapshot.child("first_name").getValue())));
            matesResult.setLast_name(AppUtilsKt.valueOrEmpty(String.valueOf(mateSnapshot.child("last_name").getValue())));
            matesResult.setNotificationToken(AppUtilsKt.valueOrEmpty(String.valueOf((mateSnapshot.child("notificationToken").getValue()))));
            matesResult.setProfile_picture(AppUtilsKt.valueOrEmpty(String.valueOf((mateSnapshot.child("profile_picture").getValue()))));
            // orderByKey with limitToLast(1) keeps only the highest-keyed message in view. A newly
            // added message that takes the last place is reported again through onChildAdded.
            Query lastMessage = FirebaseDatabase.getInstance().getReference().child("conversations").child((this.conversationId)).orderByKey().limitToLast(1);
            ChildEventListener listener = lastMessage.addChildEventListener(new ChildEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    CoordinatorLayout coordinatorLayout = activity.getCoordinatorLayout();
                    String strMsg = databaseError.getMessage();
                    boolean flag = strMsg.length() > 0 && !"null".equalsIgnoreCase(strMsg);
                    if (coordinatorLayout != null && flag) {
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, strMsg, Snackbar.LENGTH_LONG);
                        final View snackView = AndroidExtensionsKt.findInSnackbarView(snackbar, R.id.snackbar_text);
                        ((TextView) snackView).setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                    RecentChatActivity.updateListVisibility(activity, dialog);
                }

                @Override
                public void onChildAdded(DataSnapshot ds, String previousChildName) {
                    if (ds.exists()) {
                        matesResult.setContent(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("content").getValue())));
                        matesResult.setFrom_id(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("from_id").getValue())));
                        matesResult.set_read(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("is_read").getValue())));
                        matesResult.setTimestamp(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("timestamp").getValue())));
                        matesResult.setTo_id(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("to_id").getValue())));
                        matesResult.setType(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("type").getValue())));
                        // The same matesResult object is updated in place. Removing it and adding
                        // it back keeps it in the list once, however many messages arrive.
                        activity.getResults().remove(matesResult);
                        activity.getResults().add(matesResult);
                        // Re-sorting after every message moves the updated row to its newest-first
                        // position.
                        Collections.sort(activity.getResults(), TimestampComparator.INSTANCE);
                        RecentChatActivity.updateListVisibility(activity, dialog);
                    } else RecentChatActivity.updateListVisibility(activity, dialog);
                }

                // Edits, removals and moves of messages are not reflected in the row; only added
                // messages update it.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                }
            });
            // The Firebase listener stays attached until it is removed. This action lets the
            // activity detach it later.
            activity.getListeners().add(() -> lastMessage.removeEventListener(listener));
        } else RecentChatActivity.updateListVisibility(activity, dialog);
    }
}
