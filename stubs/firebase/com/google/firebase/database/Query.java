// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database), answered from the in-memory tree.
package com.google.firebase.database;

import java.util.List;
import java.util.NavigableMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, int limitToLast) {
        this.database = database;
        this.path = path;
        this.limitToLast = limitToLast;
    }

    /** Children are always kept in key order. */
    public Query orderByKey() {
        return new Query(database, path, limitToLast);
    }

    public Query limitToLast(int limit) {
        // A limit of zero or less means no limit here, while Firebase throws
        // IllegalArgumentException for it.
        return new Query(database, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(this, listener);
    }

    /** What the query sees: the node, or only its last children when limited. */
    Object view() {
        Object node = database.get(path);
        if (limitToLast <= 0 || !(node instanceof NavigableMap)) return node;
        NavigableMap<String, Object> children = (NavigableMap<String, Object>) node;
        if (children.size() <= limitToLast) return children;
        String first = children.descendingKeySet().stream().skip(limitToLast - 1).findFirst().get();
        return children.tailMap(first, true);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
