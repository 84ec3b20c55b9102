/*
 * Runs inside a Firestore transaction to trade the user's Followers points for days of a rewarded
 * pack, reading the user and pack documents named by a JavascriptBridge.RewardRequest. Results go
 * back through that request's bridge: status on refusal, followers and expiryDate otherwise. An
 * editor on the bridge mirrors the new pack into the "myuid" preferences that HomeTabFragment
 * reads for its banner. Both documents are read before any update, as Firestore transactions
 * require, and Firestore may run apply again if those documents change meanwhile.
 */
package app.welmerel.webtabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.util.Calendar;
import java.util.Date;

class SubscriptionTransaction implements Transaction.Function<Void> {

    /**
     * Supplies the two document references, pointsPerDay and the bridge that receives every
     * result.
     */
    final JavascriptBridge.RewardRequest rewardRequest;

    /**
     * Turns the user's follower points into days of the rewarded pack and stores the new expiry
     * both in Firestore and in the local preferences.
     * Status: 1 = not enough points, 2 = document missing, 3 = current pack still active.
     */
    @Override
    public Void apply(Transaction transaction) throws FirebaseFirestoreException {

        DocumentSnapshot userSnapshot = transaction.get(rewardRequest.userRef);
        if (userSnapshot.exists()) {
            // Stored on the bridge before the check, so the caller sees the balance even when the
            // request is refused.
            rewardRequest.bridge.followers = userSnapshot.getLong("Followers").intValue();
            // pointsPerDay must be above zero because it later divides followers. With 7 points at
            // 10 per day the status is 1 and nothing is written.
            if (rewardRequest.bridge.followers < rewardRequest.pointsPerDay) {
                rewardRequest.bridge.status = 1;
                return null;
            }
            DocumentSnapshot packSnapshot = transaction.get(rewardRequest.packRef);
            // The pack document's CurrentTime field, not the device clock, serves as now for both
            // the still-active check and the new expiry.
            Timestamp currentDate = packSnapshot.getTimestamp("CurrentTime");
            Log.d(JavascriptBridge.TAG, "currentServerDate: " + currentDate);

            final Date cToday = currentDate.toDate();
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(cToday);
            final long currentSecond = currentDate.getSeconds();
            if (packSnapshot.exists()) {
                rewardRequest.bridge.expiryDate = packSnapshot.getTimestamp("ExpiryDateCGPSC");
                if (rewardRequest.bridge.expiryDate == null) {
                    // First reward: 25 points at 10 per day gives days 2 with 5 points left over,
                    // so the expiry is CurrentTime plus 2 calendar days and Followers drops to 5.
                    int days = rewardRequest.bridge.followers / rewardRequest.pointsPerDay;
                    int points = rewardRequest.bridge.followers % rewardRequest.pointsPerDay;
                    calendar.add(Calendar.DATE, days);
                    final Timestamp expiryDate1 = new Timestamp(calendar.getTime());
                    rewardRequest.bridge.expiryDate = expiryDate1;
                    SharedPreferences sharedPref = rewardRequest.bridge.context.getSharedPreferences("myuid", Context.MODE_PRIVATE);
                    rewardRequest.bridge.editor = sharedPref.edit();
                    if (rewardRequest.bridge.editor != null) {
                        // The local label "REWARDED PACK" is the text the home banner shows, while
                        // Firestore keeps "rewardedpack"; the expiry is stored as epoch
                        // milliseconds.
                        rewardRequest.bridge.editor.putString("ActivePackCGPSC", "REWARDED PACK");
                        rewardRequest.bridge.editor.putBoolean("PurchasedUser", true);
                        rewardRequest.bridge.editor.putLong("ExpiryDateCGPSC", rewardRequest.bridge.expiryDate.toDate().getTime());
                        rewardRequest.bridge.editor.apply();
                    }
                    transaction.update(rewardRequest.packRef, "ExpiryDateCGPSC", expiryDate1);
                    transaction.update(rewardRequest.packRef, "ActivationDateCGPSC", currentDate);
                    transaction.update(rewardRequest.packRef, "LastPurchaseDate", currentDate);
                    transaction.update(rewardRequest.packRef, "ActivePackCGPSC", "rewardedpack");
                    transaction.update(rewardRequest.packRef, "LastPack", "rewardedpack");
                    transaction.update(rewardRequest.userRef, "Followers", points);
                    Log.d("ExpiryDate String: ", expiryDate1.toDate().toString());
                } else {
                    final long lastChangedFromServer1 = rewardRequest.bridge.expiryDate.getSeconds();
                    // The comparison is strictly earlier, so an expiry at the same second counts
                    // as ended. A pack still running is not extended, and status becomes 3.
                    if (currentSecond < lastChangedFromServer1) {
                        Log.d("currentSecondCount: ", "" + currentSecond);
                        Log.d("currentSecondServer: ", "" + lastChangedFromServer1);
                        rewardRequest.bridge.status = 3;
                        return null;
                    }
                    int days = rewardRequest.bridge.followers / rewardRequest.pointsPerDay;
                    int points = rewardRequest.bridge.followers % rewardRequest.pointsPerDay;
                    // The renewed expiry counts from CurrentTime, not from the old expiry, and
                    // also gains one minute per granted day: 25 points at 10 per day gives 2 days
                    // and 2 minutes.
                    calendar.add(Calendar.DATE, days);
                    calendar.add(Calendar.MINUTE, days);
                    final Timestamp expiryDate2 = new Timestamp(calendar.getTime());
                    rewardRequest.bridge.expiryDate = expiryDate2;
                    SharedPreferences sharedPref = rewardRequest.bridge.context.getSharedPreferences("myuid", Context.MODE_PRIVATE);
                    rewardRequest.bridge.editor = sharedPref.edit();
                    if (rewardRequest.bridge.editor != null) {
                        rewardRequest.bridge.editor.putString("ActivePackCGPSC", "REWARDED PACK");
                        rewardRequest.bridge.editor.putBoolean("PurchasedUser", true);
                        rewardRequest.bridge.editor.putLong("ExpiryDateCGPSC", rewardRequest.bridge.expiryDate.toDate().getTime());
                        rewardRequest.bridge.editor.apply();
                    }
                    transaction.update(rewardRequest.packRef, "ExpiryDateCGPSC", expiryDate2);
                    transaction.update(rewardRequest.packRef, "ActivationDateCGPSC", currentDate);
                    transaction.update(rewardRequest.packRef, "LastPurchaseDate", currentDate);
                    transaction.update(rewardRequest.packRef, "ActivePackCGPSC", "rewardedpack");
                    transaction.update(rewardRequest.packRef, "LastPack", "rewardedpack");
                    transaction.update(rewardRequest.userRef, "Followers", points);
                    Log.d("ExpiryDate String: ", expiryDate2.toDate().toString());
                }
            } else rewardRequest.bridge.status = 2;

            return null;
        }
        // Status 2 covers both a missing user document and a missing pack document; a successful
        // run sets no status here.
        rewardRequest.bridge.status = 2;
        return null;
    }


    SubscriptionTransaction(JavascriptBridge.RewardRequest request) {
        rewardRequest = request;
    }
}
