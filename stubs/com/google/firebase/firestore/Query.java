// Stand-in for the cloud document store's client: a query on one collection.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    final String collection;
    private final Map<String, Object> filters;

    Query(FirebaseFirestore firestore, String collection, Map<String, Object> filters) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> narrowed = new LinkedHashMap<>(filters);
        narrowed.put(field, value);
        return new Query(firestore, collection, narrowed);
    }

    /**
     * The first result arrives synchronously, before this returns; the real client delivers it
     * later.
     */
    @SuppressWarnings("unchecked")
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(collection, () -> firestore.query(collection, filters),
                documents -> listener.onEvent(new QuerySnapshot((Map<String, Map<String, Object>>) documents), null));
    }
}
