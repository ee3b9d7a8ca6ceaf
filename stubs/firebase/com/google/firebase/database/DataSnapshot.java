// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): a fixed copy of a node.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            last = part;
        }
        return new DataSnapshot(last, node);
    }

    /** String, Long, Double, Boolean or Map, as Firebase returns them; null when absent. */
    public Object getValue() {
        // Nodes always come back as a Map, where Firebase may give a List when the child keys are
        // dense integers.
        return plain(value);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) map.put((String) entry.getKey(), plain(entry.getValue()));
        return map;
    }
}
