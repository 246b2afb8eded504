// Stand-in for Cloud Firestore's FirebaseFirestore: one in-memory document store for the
// process (nothing is persisted or sent anywhere). Documents live under collection paths such
// as "usuarios/{uid}/planteles"; writes are applied at once and snapshot listeners whose result
// changed get a new event, posted to the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike Firestore, no server, cache or security rules stand behind this store: each query is
 * re-run over in-memory maps under the store's lock, and a listener gets an event only when the
 * matched ids or fields differ.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection path -> (document id -> stored fields). */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            // Unlike Firestore, which is bound to the default FirebaseApp, this instance needs no
            // app to be set up first.
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        // Firestore rejects a path with an even number of segments here, but this stub takes any
        // string unchecked.
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    // ---- reads ----

    synchronized Map<String, Object> read(String documentPath) {
        int slash = documentPath.lastIndexOf('/');
        TreeMap<String, Map<String, Object>> docs = collections.get(documentPath.substring(0, slash));
        return docs == null ? null : docs.get(documentPath.substring(slash + 1));
    }

    synchronized List<DocumentSnapshot> run(Query query) {
        return query.select(collections.get(query.collectionPath));
    }

    Task<DocumentSnapshot> getDocument(DocumentReference ref) {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        source.setResult(new DocumentSnapshot(ref.getId(), read(ref.path)));
        return source.getTask();
    }

    Task<QuerySnapshot> getQuery(Query query) {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        source.setResult(new QuerySnapshot(run(query)));
        return source.getTask();
    }

    // ---- writes ----

    static final int SET = 0;
    static final int UPDATE = 1;
    static final int DELETE = 2;

    /** One write of a batch (or of a single set/update/delete call). */
    static class Write {
        final int kind;
        final String path;
        final Map<String, Object> data;
        final String field;
        final Object value;

        Write(int kind, String path, Map<String, Object> data, String field, Object value) {
            this.kind = kind;
            this.path = path;
            this.data = data;
            this.field = field;
            this.value = value;
        }
    }

    /** Applies all writes or none (an update of a missing document fails the whole list). */
    Task<Void> apply(List<Write> writes) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseFirestoreException error = null;
        synchronized (this) {
            // path -> new fields, or null for a deleted document
            Map<String, Map<String, Object>> pending = new LinkedHashMap<>();
            for (Write w : writes) {
                if (w.kind == SET) {
                    pending.put(w.path, w.data);
                } else if (w.kind == DELETE) {
                    pending.put(w.path, null);
                } else {
                    Map<String, Object> current = pending.containsKey(w.path)
                            ? pending.get(w.path) : read(w.path);
                    if (current == null) {
                        // The real exception carries the NOT_FOUND code through getCode(), but
                        // here that code is only part of the message text.
                        error = new FirebaseFirestoreException("NOT_FOUND: No document to update: "
                                + w.path);
                        break;
                    }
                    Map<String, Object> updated = new LinkedHashMap<>(current);
                    // Firestore reads a dotted field such as "a.b" as a nested path, but this stub
                    // sets a top-level key with the dots in its name.
                    updated.put(w.field, w.value);
                    pending.put(w.path, updated);
                }
            }
            if (error == null) {
                for (Map.Entry<String, Map<String, Object>> e : pending.entrySet()) {
                    store(e.getKey(), e.getValue());
                }
                notifyWatches();
            }
        }
        if (error == null) {
            source.setResult(null);
        } else {
            source.setException(error);
        }
        return source.getTask();
    }

    private void store(String documentPath, Map<String, Object> data) {
        int slash = documentPath.lastIndexOf('/');
        String collectionPath = documentPath.substring(0, slash);
        String id = documentPath.substring(slash + 1);
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (data == null) {
            if (docs != null) {
                docs.remove(id);
                if (docs.isEmpty()) {
                    collections.remove(collectionPath);
                }
            }
            return;
        }
        if (docs == null) {
            docs = new TreeMap<>();
            collections.put(collectionPath, docs);
        }
        docs.put(id, data);
    }

    // ---- snapshot listeners ----

    private static class Watch implements ListenerRegistration {
        final FirebaseFirestore db;
        final Query query;
        final EventListener<QuerySnapshot> listener;
        List<DocumentSnapshot> last;
        volatile boolean removed;

        Watch(FirebaseFirestore db, Query query, EventListener<QuerySnapshot> listener) {
            this.db = db;
            this.query = query;
            this.listener = listener;
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (db) {
                db.watches.remove(this);
            }
        }
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(this, query, listener);
        synchronized (this) {
            watch.last = run(query);
            watches.add(watch);
            post(watch, watch.last);
        }
        return watch;
    }

    private void notifyWatches() {
        for (Watch watch : watches) {
            List<DocumentSnapshot> now = run(watch.query);
            if (!sameResult(now, watch.last)) {
                watch.last = now;
                post(watch, now);
            }
        }
    }

    private static boolean sameResult(List<DocumentSnapshot> a, List<DocumentSnapshot> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).getId().equals(b.get(i).getId()) || !a.get(i).data.equals(b.get(i).data)) {
                return false;
            }
        }
        return true;
    }

    private static void post(final Watch watch, final List<DocumentSnapshot> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!watch.removed) {
                    watch.listener.onEvent(new QuerySnapshot(result), null);
                }
            }
        });
    }
}
