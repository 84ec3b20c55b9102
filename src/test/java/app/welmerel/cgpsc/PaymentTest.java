/*
 * Robolectric tests of the Payment screen. Helpers fake a finished Google and Firebase sign-in,
 * and seed and read Firestore documents by slash path. Another helper feeds purchase updates to
 * the listener Payment gives its BillingClient. The tests cover the login requirement, the pack
 * buttons, link and load-error handling, and the premium status text for a saved purchase. They
 * also cover restoring a pack from a recent purchase attempt, but not an older one, and how
 * cancelled and pending purchases are recorded. Shared state is the "myuid" preferences and the
 * Firestore documents each test seeds.
 */
package app.welmerel.cgpsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.welmerel.webtabs.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("myuid", Context.MODE_PRIVATE);

    /** A finished Google and Firebase sign-in, as those services would leave it. */
    void signIn(String uid, String email) {
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
        FirebaseAuth.getInstance().signInForTesting(new FirebaseUser(uid, "Test User", Uri.parse("https://example.org/photo.png"), email));
    }

    @After
    public void signOut() {
        zbn.zbc(context).zbd();
        FirebaseAuth.getInstance().signInForTesting(null);
    }

    /**
     * Path parts alternate collection and document. "Users/buyer/PurchaseRecord/GPA.0002-pending"
     * yields Users → buyer → PurchaseRecord → GPA.0002-pending. The path needs an even number of
     * parts, or the loop reads past the end of the array.
     */
    static DocumentReference doc(String path) {
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) ref = ref.collection(parts[i]).document(parts[i + 1]);
        return ref;
    }

    static void seed(String path, Object... fields) {
        Map<String, Object> data = new HashMap<>();
        // Arguments are taken as name, value pairs. An odd count leaves a last name with no value
        // and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) data.put((String) fields[i], fields[i + 1]);
        FirebaseFirestore.getInstance().batch().set(doc(path), data).commit();
    }

    static DocumentSnapshot read(String path) {
        // For a document that does not exist, the snapshot's exists() is false and its fields read
        // as null.
        return doc(path).get().getResult();
    }

    Payment open() {
        // Payment starts without intent extras. Idling lets the sign-in and Firestore callbacks
        // settle before the checks.
        Payment payment = Robolectric.buildActivity(Payment.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return payment;
    }

    static boolean shown(Payment payment, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return payment.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void withoutSignInTheScreenAsksToLoginAndCloses() {
        Payment payment = open();
        // Without a signed-in user the screen toasts and finishes at once.
        assertEquals("Please login before purchase any item", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void packOptionsShowAndAPackPressGrantsNothingWithoutPlayStore() {
        signIn("options-user", "options@example.org");
        Payment payment = open();
        for (int id : new int[] {ViewIds.thirtyDaysButton, ViewIds.threeMonthButton, ViewIds.sixMonthButton, ViewIds.oneYearButton, ViewIds.disclaimerText}) {
            assertTrue(shown(payment, id));
        }
        assertFalse(shown(payment, ViewIds.statusTextId));

        // The flag is set to true first, so the later false proves the button's billing path
        // answered and cleared it, with no purchase saved.
        payment.purchaseInProgress = true;
        payment.findViewById(ViewIds.threeMonthButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("billing answered the connection", Boolean.FALSE, payment.purchaseInProgress);
        assertFalse(prefs.getBoolean("PurchasedUser", false));
        assertTrue(shown(payment, ViewIds.threeMonthButton));
        assertFalse(shown(payment, ViewIds.statusTextId));
    }

    @Test
    public void thePageKeepsToItsHttpsSiteAndAFailedLoadAsksToTurnOnTheInternet() {
        signIn("offline-user", "offline@example.org");
        Payment payment = open();
        WebViewClient client = shadowOf(payment.webView).getWebViewClient();
        String sitePage = "https://cgpsc.quizportal.example/p/offers.html";
        // True means the client loaded the page itself, so the last loaded URL is that page,
        // loaded once.
        assertTrue("loaded by the client alone, not twice", client.shouldOverrideUrlLoading(payment.webView, sitePage));
        assertEquals(sitePage, shadowOf(payment.webView).getLastLoadedUrl());
        // The http form of the same site is not kept and goes to a Custom Tab.
        assertTrue(client.shouldOverrideUrlLoading(payment.webView, sitePage.replace("https:", "http:")));
        TabsTest.assertOpensCustomTab(shadowOf(payment), sitePage.replace("https:", "http:"));
        // A failed image request shows no toast; only a failed load of the page itself asks the
        // user to turn on the internet.
        client.onReceivedError(payment.webView, TabsTest.failedRequest(false), null);
        assertNull("a failed image is no lost connection", ShadowToast.getTextOfLatestToast());
        client.onReceivedError(payment.webView, TabsTest.failedRequest(true), null);
        assertEquals("Please turn on the internet and refresh again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPurchaseShowsPremiumStatusWithExpiryAndTimeLeft() {
        signIn("premium-user", "premium@example.org");
        // The extra 30 minutes keeps "30Day 0Hour" true while milliseconds pass. With exactly 30
        // days, the time left would already read 29Day 23Hour.
        long expiry = System.currentTimeMillis() + 30 * DAY + 30 * 60 * 1000L;
        prefs.edit().putBoolean("PurchasedUser", true).putLong("ExpiryDateCGPSC", expiry).commit();
        Payment payment = open();
        String status = ((TextView) payment.findViewById(ViewIds.statusTextId)).getText().toString();
        assertTrue(status, status.contains("PREMIUM ACCESS ACTIVE: premium@example.org"));
        // The expected date has a two-digit day, the full English month name and a four-digit
        // year.
        assertTrue(status, status.contains("EXPIRY DATE : " + new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH).format(new Date(expiry))));
        assertTrue(status, status.contains("TIME LEFT : 30Day 0Hour"));
        assertTrue(shown(payment, ViewIds.statusTextId));
        // A saved purchase shows the status text and hides the pack buttons.
        assertFalse(shown(payment, ViewIds.threeMonthButton));
    }

    @Test
    public void recentPurchaseAttemptRestoresThePackAndAnOldOneDoesNot() {
        // The attempt two days ago is restored, while the one six days ago further down is not.
        long attempt = System.currentTimeMillis() - 2 * DAY;
        seed("AllPurchaseAttempt/GPA.restore-recent", "Email", "recent@example.org", "DateCreated", new Timestamp(new Date(attempt)),
                "PurchaseState", 1, "PurchaseSku", "threemonthpack_cgpsc");
        // The user's last purchase is dated 100 days before the attempt, so the attempt is the
        // newer event.
        seed("Users/recent-user", "LastPurchaseDate", new Timestamp(new Date(attempt - 100 * DAY)), "LastLogin", Timestamp.now());
        signIn("recent-user", "recent@example.org");
        Payment payment = open();

        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(attempt);
        // The expected expiry is the attempt time plus 6 hours, then 90 calendar days for the
        // three-month pack. Attempt = now − 2 days gives about now + 88 days 6 hours. Calendar
        // days, not 90 × DAY, keep the result right across a daylight-saving change.
        expected.add(Calendar.HOUR, 6);
        expected.add(Calendar.DAY_OF_MONTH, 90);
        assertEquals(expected.getTimeInMillis(), read("Users/recent-user").getTimestamp("ExpiryDateCGPSC").toDate().getTime());
        assertEquals("threemonthpack_cgpsc", read("Users/recent-user").getString("ActivePackCGPSC"));
        assertTrue(prefs.getBoolean("PurchasedUser", false));
        assertEquals(expected.getTimeInMillis(), prefs.getLong("ExpiryDateCGPSC", 0));
        // The preferences hold the display name, while Firestore holds the SKU.
        assertEquals("3 MONTHS PACK", prefs.getString("ActivePackCGPSC", ""));
        assertTrue(((TextView) payment.findViewById(ViewIds.statusTextId)).getText().toString().contains("PREMIUM ACCESS ACTIVE"));
        // Signing out between the two halves lets the second sign-in start clean.
        signOut();

        // Clearing the preferences keeps the first half's purchase from hiding a missing restore.
        prefs.edit().clear().commit();
        seed("AllPurchaseAttempt/GPA.restore-old", "Email", "old@example.org", "DateCreated", new Timestamp(new Date(System.currentTimeMillis() - 6 * DAY)),
                "PurchaseState", 1, "PurchaseSku", "threemonthpack_cgpsc");
        // Here the last purchase is dated now, after the six-day-old attempt.
        seed("Users/old-user", "LastPurchaseDate", Timestamp.now(), "LastLogin", Timestamp.now());
        signIn("old-user", "old@example.org");
        open();
        assertNull(read("Users/old-user").getTimestamp("ExpiryDateCGPSC"));
        assertFalse(prefs.getBoolean("PurchasedUser", false));
    }

    static Purchase purchase(String orderId, int purchaseState) throws Exception {
        // The order id becomes the document id under AllPurchaseAttempt and PurchaseRecord.
        // "token-" + order id is the purchase token, used as the MasterPurchaseRecord document id.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"app.welmerel.cgpsc\",\"productId\":\"threemonthpack_cgpsc\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"token-" + orderId + "\"}", "signature");
    }

    /** What Play Billing does with a purchase update: calls the listener Payment gave its BillingClient. */
    static void playStoreUpdates(Payment payment, int responseCode, Purchase purchase) throws Exception {
        // The listener is read by reflection and called with a single-item purchase list, exactly
        // as Play Billing would report an update.
        Field listener = Payment.class.getDeclaredField("purchasesListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(payment)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(responseCode).build(), Arrays.asList(purchase));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseUpdatesAreRecorded() throws Exception {
        signIn("buyer", "buyer@example.org");
        Payment payment = open();
        TextView status = payment.findViewById(ViewIds.statusTextId);

        // A cancelled update still records the attempt under its order id, with the user's email
        // and the SKU.
        playStoreUpdates(payment, BillingClient.BillingResponseCode.USER_CANCELED, purchase("GPA.0001-cancel", 0));
        assertEquals("Payment is cancelled.", status.getText().toString());
        assertEquals("buyer@example.org", read("AllPurchaseAttempt/GPA.0001-cancel").getString("Email"));
        assertEquals("threemonthpack_cgpsc", read("AllPurchaseAttempt/GPA.0001-cancel").getString("PurchaseSku"));

        // The counter starts at 4, so the expected 5 shows that one pending purchase adds exactly
        // one.
        seed("DatabaseStatus/PurchaseStatus", "ThreeMonthsPackCGPSC", 4);
        playStoreUpdates(payment, BillingClient.BillingResponseCode.OK, purchase("GPA.0002-pending", 4));
        assertTrue(status.getText().toString().contains("Payment yet to received"));
        // The pending purchase is stored under the user's PurchaseRecord with state PENDING.
        assertEquals(Purchase.PurchaseState.PENDING, (long) read("Users/buyer/PurchaseRecord/GPA.0002-pending").getLong("PurchaseState"));
        assertTrue(read("MasterPurchaseRecord/token-GPA.0002-pending").exists());
        assertEquals(5L, (long) read("DatabaseStatus/PurchaseStatus").getLong("ThreeMonthsPackCGPSC"));
        // A pending purchase does not grant access.
        assertFalse(prefs.getBoolean("PurchasedUser", false));
    }
}
