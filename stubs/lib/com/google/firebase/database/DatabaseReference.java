// Stands for Firebase Realtime Database's DatabaseReference (SDK not served): a path in the in-memory
// tree of FirebaseDatabase. Values are stored as Firebase stores them: strings, booleans, whole numbers
// as Long, maps; lists become maps keyed "0", "1" ...; beans become maps of their getters and fields.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds a list of keys into FirebaseDatabase's in-memory tree: child and push build new
 * references, setValue turns the value into maps, strings, booleans, Longs or Doubles with
 * toStored before writing it, and the listener methods register with the database, which posts
 * snapshots to the main thread.
 */
public class DatabaseReference {
    private static long lastPushTime;
    private static int pushCount;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** A path of one or more keys split by '/'; as in Firebase, '.', '#', '$', '[' and ']' are refused. */
    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*")) {
            throw new IllegalArgumentException("Invalid Firebase Database path: " + pathString
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
        List<String> next = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) next.add(key);
        }
        return new DatabaseReference(database, next);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            // The key is a dash, thirteen digits of milliseconds and a six-digit counter, all
            // digits, unlike Firebase's push ids, which mix letters with random characters.
            return child(String.format("-%013d%06d", now, pushCount));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * The write lands in memory at once and the returned Task is already complete, unlike
     * Firebase, whose Task completes only when the server confirms the write.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, toStored(value));
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            boolean whole = !(value instanceof Double || value instanceof Float) || d == Math.rint(d) && Math.abs(d) < 1e15;
            return whole ? (Object) ((Number) value).longValue() : (Object) d;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        TreeMap<String, Object> map = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(map, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof Collection || value.getClass().isArray()) {
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : boxed(value);
            for (int i = 0; i < items.length; i++) put(map, String.valueOf(i), items[i]);
        } else {
            try {
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    boolean getter = name.startsWith("get") && name.length() > 3
                            || name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class;
                    if (getter && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())
                            && m.getDeclaringClass() != Object.class) {
                        put(map, DataSnapshot.propertyName(name), m.invoke(value));
                    }
                }
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        put(map, f.getName(), f.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) map.put(key, stored);
    }

    private static Object[] boxed(Object array) {
        Object[] items = new Object[Array.getLength(array)];
        for (int i = 0; i < items.length; i++) items[i] = Array.get(array, i);
        return items;
    }
}
