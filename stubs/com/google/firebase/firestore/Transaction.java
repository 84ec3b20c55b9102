// Part of the Firestore stand-in: reads see the store as it is, writes are kept until the
// function returns and are then applied all or none by FirebaseFirestore.runTransaction.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transaction {
    private final FirebaseFirestore firestore;
    final List<DocumentWrite> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return new DocumentSnapshot(documentRef.id(), firestore.read(documentRef.path));
    }

    public Transaction set(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(new DocumentWrite(documentRef, new HashMap<>(data), false));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        writes.add(new DocumentWrite(documentRef, Collections.singletonMap(field, value), true));
        return this;
    }
}
