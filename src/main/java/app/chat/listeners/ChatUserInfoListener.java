/*
 * Fills the chat header with the other user's details from a database snapshot. It stores the
 * joined name, the picture and the notification token on the activity, then updates the name text
 * and avatar image. A cancelled read shows the database error message in a white-text snackbar
 * instead.
 */
package app.chat.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.taltarel.R;
import com.taltarel.chat.ChatActivity;

import app.util.AppUtilsKt;
import app.util.AndroidExtensionsKt;

public final class ChatUserInfoListener implements ValueEventListener {
    public final ChatActivity activity;

    public ChatUserInfoListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        final CoordinatorLayout coordinatorLayout = ChatActivity.getCoordinatorLayout(activity);
        String strMsg = databaseError.getMessage();
        // The error text must be non-empty and not the word "null" for the snackbar to appear.
        boolean flag = strMsg.length() > 0 && !"null".equalsIgnoreCase(strMsg);
        if (coordinatorLayout != null && flag) {
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, strMsg, Snackbar.LENGTH_LONG);
            final View snackView = AndroidExtensionsKt.findInSnackbarView(snackbar, R.id.snackbar_text);
            ((TextView) snackView).setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onDataChange(DataSnapshot ds) {
        // String.valueOf turns each child value into text before valueOrEmpty receives it. The
        // first and last names are joined with one space, so "Ana" and "Ruiz" become "Ana Ruiz".
        activity.setPartnerName(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("first_name").getValue())) + " " + AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("last_name").getValue())));
        activity.setProfilePicture(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("profile_picture").getValue())));
        activity.setNotificationToken(AppUtilsKt.valueOrEmpty(String.valueOf(ds.child("notificationToken").getValue())));
        // The name is read back from the activity after being set, so the header shows exactly
        // what setPartnerName stored.
        activity.getTvName().setText(activity.getPartnerName());
        String profilePic = activity.getProfilePicture();
        int defaultUserIconResId = R.drawable.ic_default_user;
        // ic_default_user is passed to loadImage as the default resource for the avatar view.
        AppUtilsKt.loadImage(activity, profilePic, activity.getImgProfile(), defaultUserIconResId);
    }
}
