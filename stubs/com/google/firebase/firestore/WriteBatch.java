// Part of the Firestore stand-in: writes kept until commit, then applied all or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<DocumentWrite> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(new DocumentWrite(documentRef, new HashMap<>(data), false));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value) {
        writes.add(new DocumentWrite(documentRef, Collections.singletonMap(field, value), true));
        return this;
    }

    /**
     * Applies the writes at once and returns a finished task; Firestore commits on its server and
     * completes the task later.
     */
    public Task<Void> commit() {
        try {
            firestore.apply(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
