// Stand-in for Cloud Firestore's FirebaseFirestoreException: the error of the in-memory
// document store (kept in memory for the process), e.g. an update of a missing document.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
