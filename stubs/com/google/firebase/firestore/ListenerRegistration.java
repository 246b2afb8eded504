// Stand-in for Cloud Firestore's ListenerRegistration: stops a snapshot listener of the
// in-memory document store (kept in memory for the process).
package com.google.firebase.firestore;

public interface ListenerRegistration {

    /** No event is delivered after this call, not even one already posted. */
    void remove();
}
