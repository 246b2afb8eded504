// Stand-in for Firebase Auth's FirebaseUser: an account of the sign-in stand-in, whose users
// are kept in memory for the process.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** A random UUID string made at sign-up. */
    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
