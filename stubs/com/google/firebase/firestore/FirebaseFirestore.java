// Stand-in for Cloud Firestore (not served by any registry here): an in-memory document store
// in this process. Writes of a batch or a transaction are applied all together or not at all.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Documents by path ("Users/uid", "Users/uid/PurchaseRecord/order"). */
    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * Runs the function once, at once, on the calling thread under this object's lock, whereas
     * Firestore may run it several times and completes the task later.
     */
    public synchronized <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        Transaction transaction = new Transaction(this);
        try {
            TResult result = updateFunction.apply(transaction);
            apply(transaction.writes);
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    /** Applies every write or, when one update finds no document, none. */
    synchronized void apply(List<DocumentWrite> writes) throws FirebaseFirestoreException {
        // Takes the time from this device's clock, where Firestore sets server timestamps from its
        // server.
        Timestamp commitTime = Timestamp.now();
        Map<String, Map<String, Object>> changed = new HashMap<>();
        for (DocumentWrite write : writes) {
            Map<String, Object> current = changed.containsKey(write.path) ? changed.get(write.path) : documents.get(write.path);
            if (write.update && current == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + write.path);
            }
            Map<String, Object> next = write.update ? new HashMap<>(current) : new HashMap<String, Object>();
            for (Map.Entry<String, Object> field : write.values.entrySet()) {
                Object value = field.getValue();
                if (value instanceof FieldValue) {
                    value = ((FieldValue) value).resolve(next.get(field.getKey()), commitTime);
                } else if (value instanceof Integer) {
                    value = ((Integer) value).longValue();
                }
                next.put(field.getKey(), value);
            }
            changed.put(write.path, next);
        }
        documents.putAll(changed);
    }
}
