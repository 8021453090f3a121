// Stands for Firebase Realtime Database (a server; its SDK is not served): one in-memory tree per
// running application, with value listeners told on the main thread, as Firebase tells them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Firebase's child order: integer keys first, by value, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean ia = a.matches("\\d{1,9}"), ib = b.matches("\\d{1,9}");
        if (ia && ib) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        if (ia != ib) return ia ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;
    private static Object instanceApp;

    private Object root;
    private final List<Watch> watches = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static class Watch {
        final List<String> path;
        final ValueEventListener listener;
        Object last;

        Watch(List<String> path, ValueEventListener listener, Object last) {
            this.path = path;
            this.listener = listener;
            this.last = last;
        }
    }

    /** The database lives as long as the application: a new application starts an empty one. */
    public static synchronized FirebaseDatabase getInstance() {
        Object app = currentApplication();
        if (instance == null || instanceApp != app) {
            // Data lives only in memory and goes with the application; Firebase keeps it on the
            // server.
            instance = new FirebaseDatabase();
            instanceApp = app;
        }
        return instance;
    }

    static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<>()).child(path);
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
        for (Watch w : watches) {
            Object now = read(w.path);
            if (!Objects.equals(now, w.last)) {
                w.last = now;
                deliver(w.listener, w.path, now);
            }
        }
    }

    /** Copies the maps along the path, so a snapshot already handed out never changes. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, ?>) node);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Object now = read(path);
        if (!once) watches.add(new Watch(path, listener, now));
        deliver(listener, path, now);
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        watches.removeIf(w -> w.path.equals(path) && w.listener == listener);
    }

    private void deliver(ValueEventListener listener, List<String> path, Object value) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        // onCancelled is never called here; Firebase calls it when a read is refused, for example
        // by security rules.
        main.post(() -> listener.onDataChange(new DataSnapshot(key, value)));
    }
}
