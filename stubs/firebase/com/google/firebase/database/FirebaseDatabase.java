// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): the tree lives in memory.
package com.google.firebase.database;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Firebase's child order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    /** Null or a TreeMap; maps are copied on write, never changed once stored, so snapshots share them. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    /** Paths the security rules let no one write, as a run deploys them: a write at or under one is refused ("Permission denied"). */
    public final Set<String> readOnly = new HashSet<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    Object get(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Stores a value (any object, read through Gson as Firebase would read it) at a path; null removes it. */
    void put(List<String> path, Object value) {
        // Gson reads objects from their fields, while Firebase's own mapper uses public getters
        // and fields and honours @PropertyName, so stored names can differ.
        root = with(root, path, 0, fromJson(GSON.toJsonTree(value)));
    }

    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = with(copy.get(path.get(index)), path, index + 1, value);
        if (child == null) copy.remove(path.get(index)); else copy.put(path.get(index), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Numbers become Long (whole) or Double, lists become maps keyed "0", "1"..., empty nodes disappear. */
    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isString()) return primitive.getAsString();
            double number = primitive.getAsDouble();
            return number == Math.rint(number) && Math.abs(number) < 9.2e18 ? (Object) primitive.getAsLong() : (Object) number;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (element.isJsonArray()) {
            for (int i = 0; i < element.getAsJsonArray().size(); i++) map.put(String.valueOf(i), fromJson(element.getAsJsonArray().get(i)));
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) map.put(entry.getKey(), fromJson(entry.getValue()));
        }
        map.values().removeIf(Objects::isNull);
        return map.isEmpty() ? null : map;
    }

    private static Integer intKey(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A single-value listener is raised once and not kept. */
    void listen(Query query, Object listener, boolean once) {
        Registration registration = new Registration(query, listener);
        if (!once) registrations.add(registration);
        raise(registration);
    }

    void unlisten(Query query, Object listener) {
        registrations.removeIf(registration -> registration.listener == listener && registration.query.path.equals(query.path));
    }

    /** After a write: every listener whose view changed gets its events, on the main thread as Firebase delivers them. */
    void changed() {
        for (Registration registration : new ArrayList<>(registrations)) raise(registration);
    }

    private void raise(Registration registration) {
        Object now = registration.query.view();
        // Reads are never refused here, so onCancelled is never called on either listener kind,
        // while Firebase calls it when rules deny a read.
        if (registration.listener instanceof ValueEventListener) {
            if (registration.raised && Objects.equals(now, registration.seen)) return;
            ValueEventListener listener = (ValueEventListener) registration.listener;
            DataSnapshot snapshot = new DataSnapshot(registration.query.key(), now);
            TaskExecutors.MAIN_THREAD.execute(() -> listener.onDataChange(snapshot));
        } else {
            ChildEventListener listener = (ChildEventListener) registration.listener;
            Map<String, Object> before = children(registration.seen), after = children(now);
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (after.containsKey(entry.getKey())) continue;
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                TaskExecutors.MAIN_THREAD.execute(() -> listener.onChildRemoved(snapshot));
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                String previousKey = previous;
                if (!before.containsKey(entry.getKey())) {
                    TaskExecutors.MAIN_THREAD.execute(() -> listener.onChildAdded(snapshot, previousKey));
                } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                    TaskExecutors.MAIN_THREAD.execute(() -> listener.onChildChanged(snapshot, previousKey));
                }
                previous = entry.getKey();
            }
        }
        registration.raised = true;
        registration.seen = now;
    }

    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        boolean raised;
        Object seen;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
