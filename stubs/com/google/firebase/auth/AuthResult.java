// Stand-in for Firebase Auth's AuthResult: the outcome of a sign-up or sign-in of the sign-in
// stand-in, whose users are kept in memory for the process.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
