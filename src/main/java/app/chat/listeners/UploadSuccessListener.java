/*
 * Completes an image upload: it closes the loading dialog, stores the download URL as the image
 * path, sets message type 2 and sends the message.
 */
package app.chat.listeners;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.taltarel.chat.ChatActivity;

import app.network.LoadingDialog;

public final class UploadSuccessListener implements OnSuccessListener {
    public final LoadingDialog dialog;
    public final ChatActivity activity;

    public UploadSuccessListener(ChatActivity activity, LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to Uri, so this listener has to be attached to a task that produces
        // one.
        Uri downloadUri = (Uri) result;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The path and type are set before sendMessage is called, so both are in place when it
        // runs.
        activity.setImagePath(downloadUri.toString());
        activity.setMessageType(2);
        activity.sendMessage();
    }
}
