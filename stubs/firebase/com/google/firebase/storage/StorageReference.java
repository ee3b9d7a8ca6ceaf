// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage): one file per reference, its file:// Uri is the download URL.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String childPath = path;
        for (String part : pathString.split("/")) if (!part.isEmpty()) childPath = childPath.isEmpty() ? part : childPath + "/" + part;
        return new StorageReference(storage, childPath);
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    public UploadTask putFile(Uri uri) {
        File file = new File(storage.root, path);
        file.getParentFile().mkdirs();
        // The copy runs on the calling thread and is finished before putFile returns, while
        // Firebase uploads in the background.
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) out.write(buffer, 0, count);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (Exception e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = new File(storage.root, path);
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(new FirebaseException("Object does not exist at location."));
    }

    public Task<Void> delete() {
        return new File(storage.root, path).delete() ? Tasks.forResult(null) : Tasks.forException(new FirebaseException("Object does not exist at location."));
    }
}
