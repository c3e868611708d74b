// Stand-in for the cloud document store's client: a document as read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Maps the fields by name onto the class; null when the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return data != null ? FirebaseFirestore.toObject(data, valueType) : null;
    }
}
