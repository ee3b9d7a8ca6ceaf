// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): writes go to the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCount;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, append(path, pathString));
    }

    /** A child with a unique key that sorts after every key pushed before it: 8 characters of time, 12 of a counter. */
    public DatabaseReference push() {
        char[] key = new char[20];
        long time = System.currentTimeMillis(), count;
        synchronized (DatabaseReference.class) {
            count = pushCount++;
        }
        for (int i = 7; i >= 0; i--, time /= 64) key[i] = PUSH_CHARS.charAt((int) (time % 64));
        // The last 12 characters come from a process-wide counter, while Firebase fills them at
        // random.
        for (int i = 19; i >= 8; i--, count /= 64) key[i] = PUSH_CHARS.charAt((int) (count % 64));
        return child(new String(key));
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    public Task<Void> setValue(Object value) {
        // A refused write changes nothing and raises no event here, while Firebase applies it
        // locally first and reverts it once the server refuses.
        if (refused()) return Tasks.forException(new FirebaseException("Permission denied"));
        database.put(path, value);
        database.changed();
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        Task<Void> task = setValue(value);
        TaskExecutors.MAIN_THREAD.execute(() -> listener.onComplete(task.isSuccessful() ? null : new DatabaseError("Permission denied"), this));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        if (refused()) return Tasks.forException(new FirebaseException("Permission denied"));
        for (Map.Entry<String, Object> entry : update.entrySet()) database.put(append(path, entry.getKey()), entry.getValue());
        database.changed();
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private boolean refused() {
        for (int i = 0; i <= path.size(); i++) if (database.readOnly.contains(String.join("/", path.subList(0, i)))) return true;
        return false;
    }

    private static List<String> append(List<String> path, String pathString) {
        List<String> result = new ArrayList<>(path);
        for (String key : pathString.split("/")) if (!key.isEmpty()) result.add(key);
        return result;
    }
}
