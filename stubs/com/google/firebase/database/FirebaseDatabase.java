package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for the hosted realtime database: one in-memory tree for the whole process (nested
// maps, keys in text order), plus the value listeners that are told about changes under their path.
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static Object sRoot;
    static final List<Map.Entry<Query, ValueEventListener>> sListeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    static Object get(String[] path) {
        Object node = sRoot;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }
}
