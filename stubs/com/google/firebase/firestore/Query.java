// Stand-in for Cloud Firestore's Query: equality filters and ordering over one collection of
// the in-memory document store (kept in memory for the process). As in Firestore, documents
// lacking an ordered field are left out, and ties are broken by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore db;
    final String collectionPath;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;

    Query(FirebaseFirestore db, String collectionPath) {
        this(db, collectionPath, new ArrayList<String>(), new ArrayList<Object>(),
                new ArrayList<String>(), new ArrayList<Direction>());
    }

    private Query(FirebaseFirestore db, String collectionPath, List<String> filterFields,
                  List<Object> filterValues, List<String> orderFields, List<Direction> orderDirections) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filterFields.add(field);
        q.filterValues.add(Mapper.toStored(value));
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.orderDirections.add(direction);
        return q;
    }

    public Task<QuerySnapshot> get() {
        return db.getQuery(this);
    }

    /**
     * Delivers the current result at once (posted to the main thread), then again after every
     * write that changes the result, until the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this, listener);
    }

    private Query copy() {
        return new Query(db, collectionPath, new ArrayList<>(filterFields), new ArrayList<>(filterValues),
                new ArrayList<>(orderFields), new ArrayList<>(orderDirections));
    }

    /** The matching documents of a collection (id -> fields, may be null), in query order. */
    List<DocumentSnapshot> select(TreeMap<String, Map<String, Object>> docs) {
        List<DocumentSnapshot> result = new ArrayList<>();
        if (docs == null) {
            return result;
        }
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            if (matches(e.getValue())) {
                result.add(new DocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        if (!orderFields.isEmpty()) {
            result.sort(new Comparator<DocumentSnapshot>() {
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    for (int i = 0; i < orderFields.size(); i++) {
                        String f = orderFields.get(i);
                        int c = Mapper.compare(a.data.get(f), b.data.get(f));
                        if (c != 0) {
                            return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
                        }
                    }
                    int c = a.getId().compareTo(b.getId());
                    return orderDirections.get(orderDirections.size() - 1) == Direction.DESCENDING ? -c : c;
                }
            });
        }
        return result;
    }

    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < filterFields.size(); i++) {
            String f = filterFields.get(i);
            if (!data.containsKey(f) || !Mapper.same(data.get(f), filterValues.get(i))) {
                return false;
            }
        }
        for (String f : orderFields) {
            if (!data.containsKey(f)) {
                return false;
            }
        }
        return true;
    }
}
