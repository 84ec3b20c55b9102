// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: nobody is
// signed in unless a test's own call to signInForTesting puts a user in place.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** For tests only: what a finished sign-in leaves behind (null signs out). */
    public void signInForTesting(FirebaseUser user) {
        currentUser = user;
    }
}
