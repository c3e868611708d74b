// Stand-in for the cloud document store's client and its server: an in-memory store in this
// process. Documents are kept as plain maps, lists, strings, booleans and numbers; every write
// reaches, at once, the listeners whose view it changes.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /**
     * Keeps nulls and enum names, and reads integral numbers into Object fields as Long.
     */
    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * A POJO, map or value as the store keeps it.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object value) {
        return (Map<String, Object>) GSON.fromJson(GSON.toJsonTree(value), Object.class);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        return GSON.fromJson(GSON.toJsonTree(data), valueType);
    }

    synchronized Map<String, Object> get(String collection, String id) {
        return collections.getOrDefault(collection, new HashMap<>()).get(id);
    }

    /**
     * The documents of a collection whose fields equal the given values, by id. Numbers compare by
     * value, so an int matches a stored long.
     */
    synchronized Map<String, Map<String, Object>> query(String collection, Map<String, Object> filters) {
        Map<String, Map<String, Object>> result = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> document : collections.getOrDefault(collection, new HashMap<>()).entrySet()) {
            boolean matches = true;
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                Object stored = document.getValue().get(filter.getKey());
                Object wanted = filter.getValue();
                if (stored instanceof Number && wanted instanceof Number) {
                    matches &= new BigDecimal(stored.toString()).compareTo(new BigDecimal(wanted.toString())) == 0;
                } else {
                    matches &= Objects.equals(stored, wanted);
                }
            }
            if (matches) {
                result.put(document.getKey(), document.getValue());
            }
        }
        return result;
    }

    /**
     * Replaces a document with data, or deletes it when data is null. With update, only the given
     * top-level fields change, and a missing document gives false.
     */
    boolean write(String collection, String id, Map<String, Object> data, boolean update) {
        synchronized (this) {
            Map<String, Map<String, Object>> documents = collections.computeIfAbsent(collection, c -> new HashMap<>());
            if (update) {
                Map<String, Object> old = documents.get(id);
                if (old == null) {
                    return false;
                }
                Map<String, Object> changed = new LinkedHashMap<>(old);
                changed.putAll(data);
                data = changed;
            }
            if (data == null) {
                documents.remove(id);
            } else {
                documents.put(id, data);
            }
        }
        for (Watch watch : watches) {
            if (watch.collection.equals(collection)) {
                watch.deliver();
            }
        }
        return true;
    }

    /**
     * Hands the listener the current view now, and again whenever a write changes it.
     */
    ListenerRegistration watch(String collection, Supplier<Object> view, Consumer<Object> listener) {
        Watch watch = new Watch(collection, view, listener);
        watches.add(watch);
        watch.deliver();
        return () -> watches.remove(watch);
    }

    private static class Watch {
        final String collection;
        final Supplier<Object> view;
        final Consumer<Object> listener;
        Object last = new Object();

        Watch(String collection, Supplier<Object> view, Consumer<Object> listener) {
            this.collection = collection;
            this.view = view;
            this.listener = listener;
        }

        void deliver() {
            Object now = view.get();
            synchronized (this) {
                if (Objects.equals(now, last)) {
                    return;
                }
                last = now;
            }
            listener.accept(now);
        }
    }
}
