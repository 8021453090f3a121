// Stands for Firebase Realtime Database's DataSnapshot (SDK not served): an unchanging copy of a
// location's value in the in-memory tree, read back as Firebase reads it (maps, lists, beans by setters).
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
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

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /** String, Boolean, Long, Double, a List (keys 0..n, mostly present) or a Map; null when absent. */
    public Object getValue() {
        return plain(value);
    }

    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object k : map.keySet()) {
            if (!((String) k).matches("\\d{1,9}")) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, Integer.parseInt((String) k));
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) return null;
        if (type == Object.class || type == Map.class || type == List.class) return type.cast(plain(node));
        if (type == String.class && node instanceof String || type == Boolean.class && node instanceof Boolean
                || type == boolean.class && node instanceof Boolean) return node;
        if (node instanceof Number) {
            Number n = (Number) node;
            if (type == Long.class || type == long.class) return n.longValue();
            // A Long outside int's range is silently cut down here, where Firebase throws because
            // the value is out of range of int.
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
        }
        // This stub throws IllegalArgumentException, where Firebase throws DatabaseException for a
        // value it cannot convert.
        if (!(node instanceof Map) || type.isPrimitive() || type.getName().startsWith("java.")) {
            throw new IllegalArgumentException("Failed to convert value of type "
                    + node.getClass().getName() + " to " + type.getName());
        }
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) set(bean, (String) e.getKey(), e.getValue());
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " needs a constructor with no arguments", e);
        }
    }

    /** Through a setter of that property, else a public field of that name, else the value is skipped. */
    private static void set(Object bean, String property, Object node) throws ReflectiveOperationException {
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterCount() == 1 && propertyName(m.getName()).equals(property)) {
                m.invoke(bean, convert(node, m.getParameterTypes()[0]));
                return;
            }
        }
        // A property with no setter and no public field is skipped without a word, where Firebase
        // logs a warning, or throws when the class is marked @ThrowOnExtraProperties.
        for (Field f : bean.getClass().getFields()) {
            if (f.getName().equals(property)) {
                f.set(bean, convert(node, f.getType()));
                return;
            }
        }
    }

    /** Firebase's property name of a getter or setter: getPin -> pin, getURL -> url, isUsed -> used. */
    static String propertyName(String methodName) {
        char[] chars = methodName.substring(methodName.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
