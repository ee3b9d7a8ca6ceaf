package app.mingle.list;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.taltarel.models.ChatModel;

import app.util.AppUtilsKt;

/**
 * Runs after a message was deleted. For photo messages it also deletes the stored file at the
 * decrypted content URL, ignoring the outcome. It then drops the row.
 */
public final class DeleteFileSuccessListener implements OnSuccessListener<Void> {
    public final ChatMessageAdapter adapter;
    public final String type;
    public final String content;
    public final StorageReference storageRef;
    public final int position;
    // The message at position when the delete was asked; found again by itself, as the list may shift meanwhile.
    public final ChatModel.Result message;

    public DeleteFileSuccessListener(ChatMessageAdapter adapter, String type, String content,
                                     StorageReference storageRef, int position) {
        this.adapter = adapter;
        this.type = type;
        this.content = content;
        this.storageRef = storageRef;
        this.position = position;
        this.message = adapter.arrayList.get(position);
    }

    @Override
    public void onSuccess(Void reference) {
        if ("photo".equals(type) && AppUtilsKt.isNotNullOrEmpty(content)) {
            StorageReference fileRef = storageRef.getStorage().getReferenceFromUrl(AppUtilsKt.decrypt(content));
            fileRef.delete()
                    .addOnSuccessListener(VoidSuccessListener.INSTANCE)
                    .addOnFailureListener(IgnoreFailureListener.INSTANCE);
        }
        // The row is removed without waiting for the file deletion, where the message stands now.
        // The range change rebinds later rows so their captured positions stay current.
        int index = adapter.arrayList.indexOf(message);
        if (index < 0) return;
        adapter.arrayList.remove(index);
        adapter.notifyItemRemoved(index);
        adapter.notifyItemRangeChanged(index, adapter.arrayList.size());
    }
}
