/*
 * Drives JavascriptBridge the way a page would. The test signs in a Firebase user, starts the app,
 * takes the bridge that the Home tab registered on its WebView and calls redeemFollowerPoints. The
 * Firestore helpers from PaymentTest seed and read the "Users" documents. One test checks a
 * successful redemption in Firestore, in the "myuid" preferences and in the toast. The other
 * checks each refusal message and that a refusal changes neither Firestore nor the purchase flag.
 */
package app.welmerel.cgpsc;

import static app.welmerel.cgpsc.MainActivityTest.startLauncher;
import static app.welmerel.cgpsc.MainActivityTest.tab;
import static app.welmerel.cgpsc.PaymentTest.DAY;
import static app.welmerel.cgpsc.PaymentTest.read;
import static app.welmerel.cgpsc.PaymentTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import app.welmerel.webtabs.HomeTabFragment;
import app.welmerel.webtabs.JavascriptBridge;

@RunWith(RobolectricTestRunner.class)
public class JavascriptBridgeTest {

    /**
     * These are the "myuid" preferences where a granted reward saves the purchase flag, expiry and
     * pack name.
     */
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myuid", Context.MODE_PRIVATE);

    @After
    public void signOut() {
        // Signing out after every test means the next one starts with no user.
        FirebaseAuth.getInstance().signInForTesting(null);
    }

    /** A page in the Home tab calls the bridge that the tab added, as user uid (null: nobody signed in). */
    static void redeem(String uid, int pointsPerDay) throws Exception {
        // A null uid signs out, which is how the test reaches the login refusal.
        FirebaseAuth.getInstance().signInForTesting(uid == null ? null : new FirebaseUser(uid, "Reader", Uri.parse("https://example.org/p.png"), uid + "@example.org"));
        // The test fetches the very bridge object the tab added under "AndroidRequestHandler" and
        // calls it directly, as page JavaScript would.
        WebView home = TabsTest.webViewOf(tab(startLauncher(), HomeTabFragment.class));
        ((JavascriptBridge) shadowOf(home).getJavascriptInterface("AndroidRequestHandler")).redeemFollowerPoints(pointsPerDay);
        // Idling runs the Runnable the bridge posted, along with the Firestore callbacks queued on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followerPointsBuyDaysOfTheRewardedPack() throws Exception {
        // With 25 points at 10 per day, the user gets 2 whole days and keeps 25 − 2 × 10 = 5
        // points, as asserted below.
        seed("Users/reader-25", "Followers", 25);
        redeem("reader-25", 10);

        DocumentSnapshot user = read("Users/reader-25");
        Calendar expected = Calendar.getInstance();
        // Expiry is counted from the server time that the batch wrote, not from the device clock.
        expected.setTime(user.getTimestamp("CurrentTime").toDate());
        expected.add(Calendar.DATE, 2);
        Date expiry = user.getTimestamp("ExpiryDateCGPSC").toDate();
        assertEquals(expected.getTime(), expiry);
        assertEquals(5L, (long) user.getLong("Followers"));
        assertEquals("rewardedpack", user.getString("ActivePackCGPSC"));
        assertTrue(prefs.getBoolean("PurchasedUser", false));
        assertEquals(expiry.getTime(), prefs.getLong("ExpiryDateCGPSC", 0));
        assertEquals("REWARDED PACK", prefs.getString("ActivePackCGPSC", ""));
        // The toast ends with the expiry Date's toString, so it must contain the same text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(expiry.toString()));
    }

    @Test
    public void rewardIsRefusedWithoutSignInPointsRecordOrWhileAPackIsActive() throws Exception {
        // Nobody is signed in here, so nothing is read and only the login toast appears.
        redeem(null, 10);
        assertEquals("Please login before continue.", ShadowToast.getTextOfLatestToast());
        seed("Users/reader-5", "Followers", 5);
        // Since 5 points is less than the 10 that one day costs, the refusal leaves both the
        // points and the missing expiry unchanged.
        redeem("reader-5", 10);
        assertEquals("You do not have enough points.", ShadowToast.getTextOfLatestToast());
        assertEquals(5L, (long) read("Users/reader-5").getLong("Followers"));
        assertNull(read("Users/reader-5").getTimestamp("ExpiryDateCGPSC"));

        // No document exists for this uid, and refusing must not create one.
        redeem("reader-missing", 10);
        assertEquals("No user record found.", ShadowToast.getTextOfLatestToast());
        assertFalse(read("Users/reader-missing").exists());

        // An expiry three days ahead counts as a still-active pack. The 40 points would buy 4
        // days, yet none are spent.
        Timestamp active = new Timestamp(new Date(System.currentTimeMillis() + 3 * DAY));
        seed("Users/reader-active", "Followers", 40, "ExpiryDateCGPSC", active);
        redeem("reader-active", 10);
        assertEquals("Your current pack is still active.", ShadowToast.getTextOfLatestToast());
        assertEquals(40L, (long) read("Users/reader-active").getLong("Followers"));
        assertEquals(active, read("Users/reader-active").getTimestamp("ExpiryDateCGPSC"));
        // None of the refusals set the purchase flag.
        assertFalse(prefs.getBoolean("PurchasedUser", false));
    }
}
