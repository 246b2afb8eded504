// Stand-in for Cloud Firestore's CollectionReference: a collection of the in-memory document
// store (kept in memory for the process); as a Query it returns all its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, collectionPath + "/" + documentPath);
    }
}
