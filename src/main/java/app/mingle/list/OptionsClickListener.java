/*
 * Shows an options dialog for one chat message and carries out the chosen action. Each tap builds
 * the choice list and stores it in the shared choicesRef holder before giving it to the dialog
 * builder. The sender gets copy, delete and cancel; others get copy and cancel. The inner dialog
 * listener reads the same holder back and tells the choices apart by their label text. Copy puts
 * the message text on the clipboard. Delete removes the message's node under conversations in the
 * Firebase Realtime Database, and hands success and failure to DeleteFileSuccessListener and
 * ErrorToastListener.
 */
package app.mingle.list;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.taltarel.R;
import com.taltarel.models.ChatModel;

import java.util.Objects;

import app.util.AppUtilsKt;
import kotlin.jvm.internal.Ref;

public final class OptionsClickListener implements View.OnClickListener {

    public final ChatMessageAdapter screen;
    /**
     * Holder shared with the inner dialog listener. onClick fills it before the dialog is built,
     * so the listener sees the same array that was shown.
     */
    public final Ref.ObjectRef choicesRef;
    public final String userId;
    public final AlertDialog.Builder dialogBuilder;
    public final String content;
    public final int position;
    // The message of the row at bind time; found again by itself when deleted, as the list may have shifted.
    public final ChatModel.Result message;

    public OptionsClickListener(ChatMessageAdapter screen,
                                Ref.ObjectRef choicesRef,
                                String userId,
                                AlertDialog.Builder dialogBuilder,
                                String value,
                                int position) {

        super();
        this.screen = screen;
        this.choicesRef = choicesRef;
        this.userId = userId;
        this.dialogBuilder = dialogBuilder;
        // Text put on the clipboard by the copy choice.
        this.content = value;
        this.position = position;
        // Reads the list at construction, so position must be valid in arrayList at that moment.
        this.message = screen.arrayList.get(position);
    }

    @Override
    public final void onClick(View v) {

        Context prefsContext = screen.context;
        String currentUserId = "";
        // Only a null context skips the lookup.
        if (prefsContext != null) {
            // The current user's id comes from the private "TaltaRel" preferences under "user_id"
            // and defaults to an empty string.
            currentUserId = prefsContext.getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("user_id", "");
        }

        CharSequence[] choicesArray;

        // Only the sender of a message may delete it.
        if (Objects.equals(currentUserId, this.userId))
            choicesArray = new CharSequence[]{this.screen.context.getString(R.string.copy), this.screen.context.getString(R.string.delete), this.screen.context.getString(R.string.cancel)};
        else
            choicesArray = new CharSequence[]{this.screen.context.getString(R.string.copy), this.screen.context.getString(R.string.cancel)};

        this.choicesRef.element = choicesArray;

        this.dialogBuilder.setItems((CharSequence[]) this.choicesRef.element, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                CharSequence[] choices = (CharSequence[]) OptionsClickListener.this.choicesRef.element;
                // Choices are matched by their displayed label, so the copy, delete and cancel
                // strings must all differ for the branches to stay apart.
                if (Objects.equals(choices[which],
                        OptionsClickListener.this.screen.context.getString(R.string.copy))) {
                    Context context = OptionsClickListener.this.screen.context;
                    String content = OptionsClickListener.this.content;
                    // Nothing is copied when the text is empty or the literal "null". The clip is
                    // labeled "Copy".
                    if (context != null && content.length() > 0 && !content.equalsIgnoreCase("null")) {

                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copy", content);
                        if (clipboard != null)
                            clipboard.setPrimaryClip(clip);
                    }
                } else {
                    if (Objects.equals(choices[which], OptionsClickListener.this.screen.context
                            .getString(R.string.delete))) {
                        ChatMessageAdapter adapter = OptionsClickListener.this.screen;
                        int position = adapter.arrayList.indexOf(OptionsClickListener.this.message);
                        // position is where the message stands now; -1 once it is gone.
                        if (position >= 0) {
                            // The database and storage roots are fetched before the online check.
                            // The storage root is only passed on to the success listener.
                            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                            DatabaseReference mDatabase = firebaseDatabase.getReference();
                            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
                            StorageReference mStorage = firebaseStorage.getReference();

                            if (AppUtilsKt.isOnline(adapter.context)) {
                                String modelLocation = AppUtilsKt.valueOrEmpty(adapter.arrayList.get(position).getLocation());
                                String modelKey = AppUtilsKt.valueOrEmpty(adapter.arrayList.get(position).getKey());
                                String modelType = AppUtilsKt.valueOrEmpty(adapter.arrayList.get(position).getType());
                                String modelContent = AppUtilsKt.valueOrEmpty(adapter.arrayList.get(position).getContent());

                                // Location and key must both be non-empty because they form the
                                // path conversations/location/key. For example, location "abc" and
                                // key "k1" give conversations/abc/k1.
                                if (AppUtilsKt.isNotNullOrEmpty(modelLocation) && AppUtilsKt.isNotNullOrEmpty(modelKey)) {
                                    mDatabase.child("conversations")
                                            .child(modelLocation)
                                            .child(modelKey).removeValue()
                                            .addOnSuccessListener(new DeleteFileSuccessListener(adapter, modelType, modelContent, mStorage, position))
                                            .addOnFailureListener(new ErrorToastListener(adapter));
                                } else
                                    AppUtilsKt.showToast(adapter.context, adapter.context.getString(R.string.something_went_wrong));
                            } else
                                AppUtilsKt.showToast(adapter.context, adapter.context.getString(R.string.internet_error));
                        }
                    } else {
                        if (Objects.equals(choices[which], OptionsClickListener.this.screen.context
                                .getString(R.string.cancel))) {
                            // Cancel only dismisses. Copy and delete rely on the item tap closing
                            // the dialog, as AlertDialog list items do.
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        // Each tap builds and shows a new dialog from the same builder.
        this.dialogBuilder.show();
    }
}
