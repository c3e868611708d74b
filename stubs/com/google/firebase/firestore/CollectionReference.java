// Stand-in for the cloud document store's client: a collection, and the query on all of it.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection, new LinkedHashMap<>());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        if (documentPath.isEmpty()) {
            throw new IllegalArgumentException("Invalid document path: it is empty.");
        }
        return new DocumentReference(firestore, collection, documentPath);
    }
}
