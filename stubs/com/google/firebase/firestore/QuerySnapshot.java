// Stand-in for the cloud document store's client: a query's result.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(Map<String, Map<String, Object>> documents) {
        // Documents keep the map's iteration order, not Firestore's query ordering.
        documents.forEach((id, data) -> this.documents.add(new QueryDocumentSnapshot(id, data)));
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
