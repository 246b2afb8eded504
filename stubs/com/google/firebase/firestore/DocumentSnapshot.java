// Stand-in for Cloud Firestore's DocumentSnapshot: one document of the in-memory document
// store (kept in memory for the process) as it was when read.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    /** Stored fields, or null when the document does not exist. Never changed in place. */
    final Map<String, Object> data;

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

    /** The stored value: Long for whole numbers, Double for decimals, null when absent. */
    @Nullable
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /** The document as a bean, or null when the document does not exist. */
    @Nullable
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toBean(data, valueType);
    }
}
