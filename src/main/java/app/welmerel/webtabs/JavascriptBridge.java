/*
 * Lets a web page trade the signed-in user's follower points for days of the rewarded pack.
 * redeemFollowerPoints moves to the main thread, stops with a toast when nobody is signed in, and
 * commits a batch that sets the user document's "CurrentTime" to server time. When that commit
 * completes, a RewardRequest runs SubscriptionTransaction with itself. It then shows a toast
 * chosen by the bridge's status field, which is reset to 0 before each request. The bridge object
 * is shared state between the request and the toast, as are its fields followers, status,
 * expiryDate and editor.
 */
package app.welmerel.webtabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

/**
 * The page bridge "AndroidRequestHandler": a page asks it to turn the user's follower points
 * into days of the rewarded pack.
 */
public class JavascriptBridge {

    static final String TAG = "JavascriptBridge";
    Context context;
    WebView webView;
    int followers;
    int status;
    Timestamp expiryDate;
    SharedPreferences.Editor editor;

    /**
     * The context is used for toasts, and the WebView for posting work to the main thread.
     */
    public JavascriptBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /** Called by the page with the points that one day of the rewarded pack costs. */
    @JavascriptInterface
    public void redeemFollowerPoints(final int pointsPerDay) {
        // pages call in on a background thread: the work and its toasts run on the main thread
        webView.post(new Runnable() {
            @Override
            public void run() {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // With no signed-in user, nothing is read or written.
                if (user == null) {
                    Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();
                    return;
                }
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                DocumentReference userRef = firestore.collection("Users").document(user.getUid());
                // The reset happens before the commit, so the result code of an earlier redeem
                // does not choose this one's message.
                status = 0;
                // the server time that SubscriptionTransaction counts the new days from
                WriteBatch batch = firestore.batch();
                // The server timestamp is filled in by Firestore when the batch commits, not by
                // the device clock.
                batch.update(userRef, "CurrentTime", FieldValue.serverTimestamp());
                // onComplete runs once the commit has either succeeded or failed. The same
                // document reference is passed as both userRef and packRef.
                batch.commit().addOnCompleteListener(new RewardRequest(JavascriptBridge.this, userRef, userRef, pointsPerDay));
            }
        });
    }

    /**
     * Carries one redeem request, with the bridge, the references and the cost per day, into the
     * transaction and its callbacks.
     */
    static class RewardRequest implements OnCompleteListener<Void> {
        final JavascriptBridge bridge;
        final DocumentReference userRef;
        final DocumentReference packRef;
        final int pointsPerDay;

        RewardRequest(JavascriptBridge bridge, DocumentReference userRef, DocumentReference packRef, int pointsPerDay) {
            this.bridge = bridge;
            this.userRef = userRef;
            this.packRef = packRef;
            this.pointsPerDay = pointsPerDay;
        }

        @Override
        public void onComplete(@NonNull Task<Void> task) {
            // Firestore may run a transaction function more than once when documents change
            // underneath it. The toasts are shown only after it finally succeeds or fails.
            FirebaseFirestore.getInstance().runTransaction(new SubscriptionTransaction(this))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            String message;
                            // Status codes 1 to 3 are refusals, each with its own text. Any other
                            // value is treated as success, and the message adds expiryDate.
                            if (bridge.status == 1) message = "You do not have enough points.";
                            else if (bridge.status == 2) message = "No user record found.";
                            else if (bridge.status == 3) message = "Your current pack is still active.";
                            else message = "REWARDED PACK activated.\nExpiry Date: " + bridge.expiryDate.toDate();
                            Toast.makeText(bridge.context, message, Toast.LENGTH_LONG).show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure only this generic text is shown, whatever status holds.
                            Toast.makeText(bridge.context, "Reward failed. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
