// Stand-in for Cloud Firestore's DocumentReference: the address of one document in the
// in-memory document store (kept in memory for the process). Writes are applied at once and
// the returned Task is already complete.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;

public class DocumentReference {

    private final FirebaseFirestore db;
    /** Full path, e.g. "usuarios/{uid}/planteles/{id}". */
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return db.getDocument(this);
    }

    /** Replaces the whole document with a bean or a Map. */
    public Task<Void> set(Object data) {
        return db.apply(Collections.singletonList(setWrite(data)));
    }

    /** Changes one field; the task fails if the document does not exist. */
    public Task<Void> update(String field, Object value) {
        return db.apply(Collections.singletonList(updateWrite(field, value)));
    }

    public Task<Void> delete() {
        return db.apply(Collections.singletonList(deleteWrite()));
    }

    FirebaseFirestore.Write setWrite(Object data) {
        return new FirebaseFirestore.Write(FirebaseFirestore.SET, path, Mapper.toDocument(data), null, null);
    }

    FirebaseFirestore.Write updateWrite(String field, Object value) {
        return new FirebaseFirestore.Write(FirebaseFirestore.UPDATE, path, null, field, Mapper.toStored(value));
    }

    FirebaseFirestore.Write deleteWrite() {
        return new FirebaseFirestore.Write(FirebaseFirestore.DELETE, path, null, null, null);
    }
}
