// Part of the Firestore stand-in: equality filters, ordering and a limit over one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<Object[]>(), new ArrayList<Object[]>(), Long.MAX_VALUE);
    }

    private Query(FirebaseFirestore firestore, String path, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[] {field, value});
        return new Query(firestore, path, more, orders, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[] {field, direction});
        return new Query(firestore, path, filters, more, limit);
    }

    /**
     * Accepts any number, whereas Firestore rejects a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
                int slash = document.getKey().lastIndexOf('/');
                if (document.getKey().substring(0, slash).equals(path) && matches(document.getValue())) {
                    found.add(new QueryDocumentSnapshot(document.getKey().substring(slash + 1), document.getValue()));
                }
            }
        }
        Collections.sort(found, new Comparator<QueryDocumentSnapshot>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                for (Object[] order : orders) {
                    // Compares raw values with compareTo, so one field holding different types,
                    // such as a Long and a Double, throws here, while Firestore has a fixed order
                    // across types.
                    int result = ((Comparable<Object>) a.getData().get(order[0])).compareTo(b.getData().get(order[0]));
                    if (result != 0) return order[1] == Direction.DESCENDING ? -result : result;
                }
                return a.getId().compareTo(b.getId());
            }
        });
        return Tasks.forResult(new QuerySnapshot(found.subList(0, (int) Math.min(limit, found.size()))));
    }

    /** A document matches when it has every ordered field and every filtered value. */
    private boolean matches(Map<String, Object> data) {
        for (Object[] order : orders) {
            if (!data.containsKey(order[0])) return false;
        }
        for (Object[] filter : filters) {
            // Stored integers become Long when written, so an Integer filter value never matches
            // here, while Firestore compares numbers by value.
            if (!Objects.equals(data.get(filter[0]), filter[1])) return false;
        }
        return true;
    }
}
