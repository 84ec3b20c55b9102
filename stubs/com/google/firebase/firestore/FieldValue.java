// Part of the Firestore stand-in: values worked out when a write is applied.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

public class FieldValue {
    /** Null for the server timestamp, else the amount to add. */
    private final Long increment;

    private FieldValue(Long increment) {
        this.increment = increment;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    Object resolve(Object previous, Timestamp commitTime) {
        if (increment == null) return commitTime;
        return previous instanceof Number ? ((Number) previous).longValue() + increment : increment;
    }
}
