// Stand-in for Cloud Firestore's WriteBatch: writes to the in-memory document store (kept in
// memory for the process) applied together on commit(), all or nothing.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore db;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(documentRef.setWrite(data));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value) {
        writes.add(documentRef.updateWrite(field, value));
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(documentRef.deleteWrite());
        return this;
    }

    /** Applies every write, or none if an update targets a document missing at that point. */
    public Task<Void> commit() {
        return db.apply(writes);
    }
}
