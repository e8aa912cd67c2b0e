package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for a database query. orderByChild sorts the children by that property of their values:
// missing values first, then booleans, numbers, strings and maps; ties by key. startAt and endAt keep
// those sorting at or after, and at or before, the given strings; limitToLast keeps the last n.
public class Query {

    final String[] mPath;
    private final String mOrderBy;
    private final String mStart;
    private final String mEnd;
    private final int mLimit;

    Query(String[] path, String orderBy, String start, String end, int limit) {
        mPath = path;
        mOrderBy = orderBy;
        mStart = start;
        mEnd = end;
        mLimit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(mPath, child, mStart, mEnd, mLimit);
    }

    public Query startAt(String value) {
        return new Query(mPath, mOrderBy, value, mEnd, mLimit);
    }

    public Query endAt(String value) {
        return new Query(mPath, mOrderBy, mStart, value, mLimit);
    }

    public Query limitToLast(int limit) {
        return new Query(mPath, mOrderBy, mStart, mEnd, limit);
    }

    /**
     * Calls the listener at once on the calling thread; the real database delivers the first
     * snapshot later on the main thread.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.sListeners.add(new AbstractMap.SimpleEntry<>(this, listener));
        listener.onDataChange(snapshot());
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Drops the listener from every query, not only this one as the real database does.
        FirebaseDatabase.sListeners.removeIf(entry -> entry.getValue() == listener);
    }

    DataSnapshot snapshot() {
        Object node = FirebaseDatabase.get(mPath);
        if (!(node instanceof Map)) {
            return new DataSnapshot(node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if ((mStart == null || compare(sortValue(child), mStart) >= 0)
                    && (mEnd == null || compare(sortValue(child), mEnd) <= 0)) {
                children.add(child);
            }
        }
        children.sort((a, b) -> {
            int order = compare(sortValue(a), sortValue(b));
            return order != 0 ? order : a.getKey().compareTo(b.getKey());
        });
        // A limit of zero or less means no limit here; the real limitToLast rejects it.
        if (mLimit > 0 && children.size() > mLimit) {
            children = children.subList(children.size() - mLimit, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(result);
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        if (mOrderBy == null) {
            return child.getKey();
        }
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(mOrderBy) : null;
    }

    private static int compare(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0) {
            return order;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }
}
