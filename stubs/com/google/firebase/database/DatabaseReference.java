package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Stand-in for a path in the database. setValue stores plain values as they are (whole numbers as
// Long), maps entry by entry and other objects as a map of their getter properties (getXxx/isXxx
// without parameters give xxx); null removes. Then every listener on this path, above or below it
// gets a new snapshot.
public class DatabaseReference extends Query {

    DatabaseReference(String[] path) {
        super(path, null, null, null, 0);
    }

    public DatabaseReference child(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(mPath));
        // Keys are not checked for characters the real database rejects, such as '.' or '#'.
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return new DatabaseReference(keys.toArray(new String[0]));
    }

    /**
     * Applies at once and returns nothing; the real setValue returns a Task.
     */
    public void setValue(Object value) {
        FirebaseDatabase.sRoot = put(FirebaseDatabase.sRoot, 0, toData(value));
        for (Map.Entry<Query, ValueEventListener> entry : new ArrayList<>(FirebaseDatabase.sListeners)) {
            String[] other = entry.getKey().mPath;
            int common = Math.min(mPath.length, other.length);
            // Related listeners are called even when their data did not change; the real database
            // raises events only for changed data.
            if (Arrays.equals(Arrays.copyOf(mPath, common), Arrays.copyOf(other, common))) {
                entry.getValue().onDataChange(entry.getKey().snapshot());
            }
        }
    }

    // Copies the maps along the path, so snapshots already handed out stay as they were.
    private Object put(Object node, int depth, Object value) {
        if (depth == mPath.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        Object child = put(copy.get(mPath[depth]), depth + 1, value);
        if (child == null) {
            copy.remove(mPath[depth]);
        } else {
            copy.put(mPath[depth], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<?, ?> properties = value instanceof Map ? (Map<?, ?>) value : properties(value);
        Map<String, Object> data = new TreeMap<>();
        for (Map.Entry<?, ?> property : properties.entrySet()) {
            Object child = toData(property.getValue());
            if (child != null) {
                data.put(String.valueOf(property.getKey()), child);
            }
        }
        return data.isEmpty() ? null : data;
    }

    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // Public fields are skipped here, unlike the real mapper, which writes them too.
        for (Method getter : bean.getClass().getMethods()) {
            String name = getter.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || name.equals("getClass")
                    || getter.getParameterCount() > 0 || Modifier.isStatic(getter.getModifiers())) {
                continue;
            }
            try {
                properties.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                        getter.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read " + name, e);
            }
        }
        return properties;
    }
}
