// Part of the Firestore stand-in: one pending set (whole document) or update (fields of an
// existing document) of a batch or a transaction.
package com.google.firebase.firestore;

import java.util.Map;

class DocumentWrite {
    final String path;
    final Map<String, Object> values;
    final boolean update;

    DocumentWrite(DocumentReference documentRef, Map<String, Object> values, boolean update) {
        this.path = documentRef.path;
        this.values = values;
        this.update = update;
    }
}
