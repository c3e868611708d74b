// Stand-in for the cloud document store's client: one document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Object data) {
        firestore.write(collection, id, FirebaseFirestore.toData(data), false);
        return new Task<>(null, null);
    }

    /**
     * Changes only the given fields; fails when the document does not exist.
     */
    public Task<Void> update(Map<String, Object> data) {
        if (!firestore.write(collection, id, FirebaseFirestore.toData(data), true)) {
            return new Task<>(null, new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collection + "/" + id));
        }
        return new Task<>(null, null);
    }

    public Task<Void> delete() {
        firestore.write(collection, id, null, false);
        return new Task<>(null, null);
    }

    /**
     * The first snapshot arrives before this returns, on the calling thread; the real client
     * delivers it later, on the main thread by default.
     */
    @SuppressWarnings("unchecked")
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(collection, () -> firestore.get(collection, id),
                data -> listener.onEvent(new DocumentSnapshot(id, (Map<String, Object>) data), null));
    }
}
