// Stand-in for Cloud Firestore's QuerySnapshot: the result of a query on the in-memory
// document store (kept in memory for the process), in query order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        for (DocumentSnapshot d : documents) {
            list.add(d.toObject(clazz));
        }
        return list;
    }
}
