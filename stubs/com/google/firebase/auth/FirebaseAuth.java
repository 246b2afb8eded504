// Stand-in for Firebase Auth's FirebaseAuth: a plain sign-in service that lets the app run.
// Accounts (email, password, uid) and the signed-in user are kept in memory for the process.
// Results come back as already completed Tasks; failures carry a FirebaseException.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private static class Account {
        final FirebaseUser user;
        final String password;

        Account(FirebaseUser user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** Lower-cased email -> account. */
    private final Map<String, Account> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails for an email already registered; success signs the new user in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String error = null;
        AuthResult result = null;
        synchronized (this) {
            if (accounts.containsKey(key(email))) {
                error = "Email already registered";
            } else {
                FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email.trim());
                accounts.put(key(email), new Account(user, password));
                currentUser = user;
                result = new AuthResult(user);
            }
        }
        complete(source, result, error);
        return source.getTask();
    }

    /** Fails for an unknown email or a wrong password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String error = null;
        AuthResult result = null;
        synchronized (this) {
            Account account = email == null ? null : accounts.get(key(email));
            if (account == null) {
                error = "Unknown email";
            } else if (!account.password.equals(password)) {
                error = "Wrong password";
            } else {
                currentUser = account.user;
                result = new AuthResult(account.user);
            }
        }
        complete(source, result, error);
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static void complete(TaskCompletionSource<AuthResult> source, AuthResult result, String error) {
        if (error == null) {
            source.setResult(result);
        } else {
            source.setException(new FirebaseException(error));
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
