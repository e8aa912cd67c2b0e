package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for a snapshot of a database value. getValue(SomeClass) builds the object with its
// public no-argument constructor and calls setXxx for every stored property xxx that has a setter.
public class DataSnapshot {

    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Object child : ((Map<?, ?>) mValue).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        if (mValue == null || type.isInstance(mValue)) {
            return type.cast(mValue);
        }
        try {
            T object = type.getConstructor().newInstance();
            // Public fields are not filled here, unlike the real mapper, which sets them too.
            for (Map.Entry<?, ?> property : ((Map<?, ?>) mValue).entrySet()) {
                String name = (String) property.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        method.invoke(object, convert(property.getValue(), method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot convert to " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        // A stored map for an object-typed setter is passed on as the map; the real mapper builds
        // the object.
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return type == double.class || type == Double.class ? number.doubleValue() : value;
    }
}
