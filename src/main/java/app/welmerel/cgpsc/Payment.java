/*
 * Runs a purchase screen that sells four fixed-length in-app packs through the Play Billing
 * library and records each outcome in Firestore. onCreate wires the views, the billing client and
 * its listeners, then either shows the remaining premium time from shared preferences or shows the
 * pack buttons and replays past purchases, and finally loads a WebView page and tries to restore
 * access from the newest recorded purchase attempt. A pack button opens a billing connection,
 * looks up the product and launches the flow; a purchased item is consumed and then turned into an
 * expiry date inside a Firestore transaction. Fields holding the signed-in user, the last computed
 * expiry and the back-navigation and purchase gates are shared by these asynchronous callbacks.
 */
package app.welmerel.cgpsc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import com.google.common.collect.ImmutableList;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.welmerel.webtabs.JavascriptBridge;
import app.welmerel.webtabs.LayoutIds;
import app.welmerel.webtabs.ViewIds;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Every billing, Firestore and WebView callback of the screen lands back in this activity and
 * reads or writes the shared fields below, so the order in which callbacks arrive decides what the
 * status text and the expiry fields end up holding.
 */
public class Payment extends AppCompatActivity {

    /**
     * Last address the WebView started, finished or was asked to open, kept current by
     * PaymentWebViewClient and by the older error callback of ErrorWebViewClient.
     */
    public String currentUrl;
    /**
     * Tag for the debug log lines; it is taken from the MainActivity class name, so these lines
     * appear under that tag rather than under this class.
     */
    private static final String LOG_TAG = MainActivity.class.getName();
    /**
     * Single billing client built in onCreate; each pack button and queryPastPurchases call
     * startConnection on it again before issuing requests.
     */
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private FirebaseFirestore firestore;
    public WebView webView;
    public QueryProductDetailsParams productQuery;
    /**
     * Pack buttons and the layouts that showPurchaseOptions and showPremiumView switch between;
     * premiumInfoLayout holds the status area.
     */
    public LinearLayout premiumInfoLayout,threeMonthButton,thirtyDaysButton,sixMonthButton,oneYearButton,extraPackLayout;
    public TextView detailText,welcomeText,disclaimerText;
    public TextView statusText,expiryLabel,infoText;
    /**
     * Copied from the current Firebase user at the start of every write path, so they reflect the
     * user at the time of the most recent call.
     */
    public String userId,userName,profileUrl,userEmail;
    /**
     * expiryDate and newExpiryDate carry a value computed in a Firestore transaction or batch into
     * its success listener, which prints and stores it; lastAttemptDate is set from the newest
     * purchase-attempt record.
     */
    public Timestamp lastAttemptDate,expiryDate,newExpiryDate;
    /**
     * backAllowed is cleared while a completed purchase is being written and set again by the
     * write listeners; purchaseInProgress is cleared when a pack button's billing connection is
     * ready and set again when a consumed purchase is handed to processPurchase, so each such
     * connection processes at most one purchase.
     */
    public Boolean ready,purchaseInProgress,backAllowed;
    private GoogleSignInAccount signInAccount;
    /**
     * Last purchase seen in the PURCHASED state; the consume callback reads this field when it
     * fires instead of capturing its own purchase, so with several purchased items in one update
     * it names the one assigned last.
     */
    public Purchase pendingPurchase;
    public PurchaseHistoryResponseListener historyListener;
    /**
     * Editor on the private "myuid" preferences; keys written include PurchasedUser,
     * ExpiryDateCGPSC in epoch milliseconds, ActivePackCGPSC as a display label, and Subscriber,
     * and refreshPremiumStatus and restoreAutomaticAccess read the first two back.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Appended to the WebView's default user agent with a "; " separator in onCreate.
     */
    public String userAgentSuffix = "wbcsmcqapp/8.0 (Android, Tablet1)";




    /**
     * Blocks leaving the screen while backAllowed is FALSE, which the purchase listener sets
     * before writing purchase records; onCreate also calls this to close the screen when nobody is
     * signed in, at a point where the flag is already TRUE.
     */
    @Override
    public void onBackPressed(){
        if(backAllowed) {
            super.onBackPressed();
        }else{
            Toast.makeText(Payment.this, "Please wait! Some operation is running on the back end", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.paymentLayout);

        // The screen stays on for as long as this activity's window is shown, including while
        // billing and database callbacks are outstanding.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = findViewById(ViewIds.webViewId);

        // All three flags start TRUE; with purchaseInProgress TRUE, acknowledgePurchaseOnce
        // ignores consumed purchases until a pack button's billing setup clears it.
        ready = TRUE;
        purchaseInProgress=TRUE;
        backAllowed=TRUE;

        // The same preference file is read back by name in refreshPremiumStatus and
        // restoreAutomaticAccess.
        prefsEditor = getSharedPreferences("myuid", MODE_PRIVATE).edit();

        expiryLabel = findViewById(ViewIds.expiryLabel);
        detailText = findViewById(ViewIds.detailText);
        infoText = findViewById(ViewIds.infoText);
        welcomeText = findViewById(ViewIds.welcomeText);

        threeMonthButton = findViewById(ViewIds.threeMonthButton);
        thirtyDaysButton = findViewById(ViewIds.thirtyDaysButton);
        sixMonthButton = findViewById(ViewIds.sixMonthButton);
        oneYearButton = findViewById(ViewIds.oneYearButton);

        premiumInfoLayout = findViewById(ViewIds.premiumInfoLayout);
        statusText = findViewById(ViewIds.statusTextId);
        disclaimerText=findViewById(ViewIds.disclaimerText);

        extraPackLayout=findViewById(ViewIds.extraPackLayout);

        // Both a last signed-in Google account and a current Firebase user are required before the
        // user fields are filled; the later writes and the attempt query all depend on these
        // fields.
        signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if(signInAccount !=null) { //Sign in user is not null
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) { //Current user is active
                userId = user.getUid();
                userName = user.getDisplayName();
                profileUrl = user.getPhotoUrl().toString();
                userEmail = user.getEmail();

                // The status area starts hidden; refreshPremiumStatus further down decides which
                // set of views is shown.
                premiumInfoLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(Payment.this, "Please login before purchase any item", Toast.LENGTH_SHORT).show();
                // The setup below still runs after this call returns, with the user fields left
                // null.
                onBackPressed();
            }
        }
        else
        {
            Toast.makeText(Payment.this, "Please login before purchase any item", Toast.LENGTH_SHORT).show();
            // Same outcome as the branch above, reached when no Google account has signed in on
            // this device.
            onBackPressed();
        }

        firestore = FirebaseFirestore.getInstance();

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // Html.fromHtml renders the nested small tags, giving a reduced-size title.
        toolbar.setTitle(Html.fromHtml("<small><small> SUBSCRIPTION / ONE TIME PURCHASE </small></small>"));
        setSupportActionBar(toolbar);



        toolbar.setTitleTextColor(Color.parseColor("#edf3f4"));



        // Receives every purchase update from the billing flow. A non-OK result or a null list
        // counts as failure: cancellation and other errors both log any delivered purchases as
        // attempts but show different messages. On OK each purchase is handled by its state and is
        // then logged as an attempt as well.
        purchasesListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                if (!(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) || purchases == null) {

                    // Cancellation shows its own message; every other failure code shares the
                    // generic error text below.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED )
                    {
                        premiumInfoLayout.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("Payment is cancelled.");

                        // Purchases can still arrive with a non-OK code, so they are logged to
                        // AllPurchaseAttempt, keyed by order id.
                        if(purchases != null) {
                            for (Purchase purchase : purchases) {
                                recordPurchaseAttempt(purchase);
                            }
                        }
                    }
                    else{

                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                recordPurchaseAttempt(purchase);
                            }
                        }
                        statusText.setText("Error occurred. Please contact us with the order id if money is deducted.");
                        premiumInfoLayout.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                    }


                }
                else {

                    backAllowed=FALSE; //prevent back navigation while the purchase records are stored


                    // Each purchase is checked against all three state tests in turn, and exactly
                    // one of them matches.
                    for (final Purchase purchase : purchases) {

                        // A purchased item is consumed first; only when the consume result is OK
                        // is it handed on for expiry calculation, so a failed consume writes no
                        // expiry and leaves the item unconsumed.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            pendingPurchase=purchase;

                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Goes through acknowledgePurchaseOnce, which runs
                                        // processPurchase only while purchaseInProgress is FALSE.
                                        acknowledgePurchaseOnce(pendingPurchase);
                                    }
                                }
                            };

                            billingClient.consumeAsync(consumeParams, listener);

                        }

                        // Pending payments are stored with their pack counter increment and the
                        // user is asked to come back once the payment clears; no expiry is written
                        // for them here.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            storePendingPurchase(purchase);
                            // Appended rather than set, so messages for several purchases in one
                            // update accumulate in the status text.
                            statusText.setText(statusText.getText()+"\n\nPayment yet to received. We are keeping this record in the Database. Once you get a payment success notification on the play store, please visit this page again to activate the purchase ASAP. Otherwise, your payment will be refunded to your account.");
                            premiumInfoLayout.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.VISIBLE);
                        }

                        // Any state other than PENDING and PURCHASED also goes through
                        // storePendingPurchase, so it too increments the pack counter and lands in
                        // both purchase records.
                        if(purchase.getPurchaseState() != Purchase.PurchaseState.PENDING && purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            storePendingPurchase(purchase);

                            statusText.setText(statusText.getText() + "\n\nPayment is not received. Please contact us with the order id: " + purchase.getOrderId() + ". We will verify it.");
                            premiumInfoLayout.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.VISIBLE);

                        }

                        // Every purchase in the update, whatever its state, is also written to
                        // AllPurchaseAttempt; restoreAutomaticAccess later reads the newest of
                        // these records by email.
                        recordPurchaseAttempt(purchase);

                    }

                }

            }
        };

        // enablePendingPurchases lets the flow report PENDING purchases, which the listener above
        // stores instead of activating.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();





        // When invoked, appends the activation text, sets the Subscriber flag, switches to the
        // premium view and stores pendingPurchase through storeSubscriptionPurchase, reading that
        // purchase's first SKU.
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                statusText.setText(statusText.getText()+"\n\nSubscription Activated.\nOrderId: "+pendingPurchase.getOrderId()+"\nActive Pack: "+pendingPurchase.getSkus().get(0));
                premiumInfoLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);

                if (prefsEditor != null) {
                    prefsEditor.putBoolean("Subscriber", true);
                    prefsEditor.apply();
                }

                showPremiumView();
                storeSubscriptionPurchase(pendingPurchase);
            }
        };




        // Each past purchase record returned for the in-app type is consumed; consumeHistoryRecord
        // credits it through processHistoryRecord only when the consume result is OK.
        historyListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesHistoryList) {

                // A null history list skips the loop, so nothing is consumed or shown.
                if (purchasesHistoryList != null) {

                    for (final PurchaseHistoryRecord purchase : purchasesHistoryList) {

                        consumeHistoryRecord(purchase);

                    }
                }
            }
        };

        // Captured for the anonymous listeners below, where this would refer to the listener
        // rather than the activity launching the billing flow.
        final Payment paymentActivity = this;
        // Each pack button opens a fresh billing connection, clears purchaseInProgress so the next
        // consumed purchase is processed, queries one in-app product id, launches the billing flow
        // with the first returned details and logs the click. The result of the flow arrives in
        // purchasesListener, not here.
        thirtyDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Cleared before the response code is checked, so a setup that fails still
                        // arms acknowledgePurchaseOnce.
                        purchaseInProgress = FALSE;

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The product id here must match the SKU strings compared in
                            // storePendingPurchase, processPurchase and updateExpiryAutomatic, or
                            // the pack gets no counter and no added length.
                            productQuery = QueryProductDetailsParams.newBuilder()
                                    .setProductList(ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("thirtydayspremium_cgpsc")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                                    .build();

                            billingClient.queryProductDetailsAsync(productQuery,
                                    new ProductDetailsResponseListener() {
                                        public void onProductDetailsResponse(BillingResult billingResult,
                                                                             List<ProductDetails> productDetailsList) {

                                            // Only the first entry of the details list is used,
                                            // matching the single product id in the query.
                                            ImmutableList <BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()

                                                            .setProductDetails(productDetailsList.get(0))

                                                            .build()
                                            );

                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            billingClient.launchBillingFlow(paymentActivity, billingFlowParams).getResponseCode();
                                            // The click is logged right after the flow is
                                            // launched, before the user completes or cancels it.
                                            recordPurchaseClick("thirtydayspremium_cgpsc");

                                        }
                                    });
                        }

                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });

            }
        });


        // Same sequence as the thirty-day button, with the three-month product id.
        threeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        purchaseInProgress = FALSE;

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            productQuery = QueryProductDetailsParams.newBuilder()
                                    .setProductList(ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("threemonthpack_cgpsc")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                                    .build();

                            billingClient.queryProductDetailsAsync(productQuery,
                                    new ProductDetailsResponseListener() {
                                        public void onProductDetailsResponse(BillingResult billingResult,
                                                                             List<ProductDetails> productDetailsList) {

                                            ImmutableList <BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetailsList.get(0))
                                                            .build()
                                            );

                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            billingClient.launchBillingFlow(paymentActivity, billingFlowParams).getResponseCode();
                                            recordPurchaseClick("threemonthpack_cgpsc");

                                        }
                                    });
                        }

                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });

            }
        });



        // Same sequence as the thirty-day button, with the six-month product id.
        sixMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        purchaseInProgress = FALSE;

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            productQuery = QueryProductDetailsParams.newBuilder()
                                    .setProductList(ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("sixmonthpack_cgpsc")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                                    .build();

                            billingClient.queryProductDetailsAsync(productQuery,
                                    new ProductDetailsResponseListener() {
                                        public void onProductDetailsResponse(BillingResult billingResult,
                                                                             List<ProductDetails> productDetailsList) {

                                            ImmutableList <BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetailsList.get(0))
                                                            .build()
                                            );

                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            billingClient.launchBillingFlow(paymentActivity, billingFlowParams).getResponseCode();
                                            recordPurchaseClick("sixmonthpack_cgpsc");

                                        }
                                    });
                        }

                    }
                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });

            }
        });

        // Same sequence as the thirty-day button, with the one-year product id.
        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        purchaseInProgress = FALSE;

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            productQuery = QueryProductDetailsParams.newBuilder()
                                    .setProductList(ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("oneyearpack_cgpsc")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                                    .build();

                            billingClient.queryProductDetailsAsync(productQuery,
                                    new ProductDetailsResponseListener() {
                                        public void onProductDetailsResponse(BillingResult billingResult,
                                                                             List<ProductDetails> productDetailsList) {

                                            ImmutableList <BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetailsList.get(0))
                                                            .build()
                                            );

                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .build();

                                            billingClient.launchBillingFlow(paymentActivity, billingFlowParams).getResponseCode();
                                            recordPurchaseClick("oneyearpack_cgpsc");

                                        }
                                    });
                        }

                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });

            }
        });



        // Runs before the WebView setup: it either shows the premium status from preferences or
        // shows the packs and starts replaying past purchases.
        refreshPremiumStatus();


        // The WebView gets the suffixed user agent, wide viewport, JavaScript, DOM storage,
        // content and file access, the error-handling client and a JavascriptBridge that page
        // scripts reach under the name AndroidRequestHandler.
        WebSettings webSettings = webView.getSettings();
        String userAgentBasic=webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgentBasic+"; "+userAgentSuffix);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.setWebViewClient(new ErrorWebViewClient(this));
        webView.addJavascriptInterface(new JavascriptBridge(this,webView), "AndroidRequestHandler");
        webSettings.setAllowFileAccess(true);
        // Loads the payment page over https from the portal host that PaymentWebViewClient keeps
        // inside the WebView.
        webView.loadUrl("https://cgpsc.quizportal.example/p/payment-webview.html?m=1");
        // Runs last, using the user fields set above; it queries only when the PurchasedUser
        // preference is false.
        restoreAutomaticAccess(userEmail,userId);


    }




    /**
     * Keeps currentUrl in step with navigation and decides where links open. It is declared
     * abstract, so it is used only through subclasses such as ErrorWebViewClient; as an inner
     * class it writes the outer activity's currentUrl directly.
     */
    public abstract class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentUrl = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Every link is handled here and true is returned either way, so the WebView never follows
         * a link on its own. An https address whose host is the portal domain or one of its
         * subdomains loads in the WebView; an http link to the same host, or any other host, opens
         * in a Custom Tab.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            currentUrl = url;

            //Get the host name first to filter
            String host = Uri.parse(url).getHost();
            // The suffix test includes the leading dot, so a host that merely ends in the domain
            // text without a dot before it goes to a Custom Tab.
            if (host != null && "https".equals(Uri.parse(url).getScheme()) && (host.equals("quizportal.example") || host.endsWith(".quizportal.example"))) { //Open in web view

                view.loadUrl(url);
                currentUrl =  url;
                return true;

            } else {//Open in custom chrome tab
                new CustomTabsIntent.Builder().build()
                        .launchUrl(Payment.this, Uri.parse(url));
                return true;

            }

        }

    }



    /**
     * Logs a purchase snapshot to AllPurchaseAttempt with the order id as document id, so a later
     * write for the same order replaces the earlier one. The Email field and the DateCreated
     * server timestamp are what restoreAutomaticAccess filters and sorts on. Nothing is written
     * without both a signed-in account and a current Firebase user, and the commit listeners take
     * no action.
     */
    public void recordPurchaseAttempt(final Purchase purchase)
    {
        if (signInAccount != null) { //Sign in user is not null
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) { //Current user is active

                userId = user.getUid();
                userName = user.getDisplayName();
                profileUrl = user.getPhotoUrl().toString();
                userEmail = user.getEmail();

                DocumentReference purchaseAttemptRef = firestore.collection("AllPurchaseAttempt").document(purchase.getOrderId());

                WriteBatch batch = firestore.batch();
                Map<String,Object> purchaseAttempt = new HashMap<>(); //Make the Data into Key & Value paired
                purchaseAttempt.put("UserId", userId);
                purchaseAttempt.put("UserName", userName);
                purchaseAttempt.put("ProfileURL", profileUrl);
                purchaseAttempt.put("Email", userEmail);
                purchaseAttempt.put("OrderId",  purchase.getOrderId());
                purchaseAttempt.put("PurchaseToken",  purchase.getPurchaseToken());
                purchaseAttempt.put("PurchaseState",  purchase.getPurchaseState());
                purchaseAttempt.put("PurchaseTime",  purchase.getPurchaseTime());
                // Only the first SKU of the purchase is recorded.
                purchaseAttempt.put("PurchaseSku",  purchase.getSkus().get(0));
                purchaseAttempt.put("PurchaseAccIdf",  purchase.getAccountIdentifiers());
                purchaseAttempt.put("PurchaseAcknoledgement",  purchase.isAcknowledged());
                purchaseAttempt.put("PurchasePackegeName",  purchase.getPackageName());
                purchaseAttempt.put("PurchaseSource",  "GooglePlayBilling");

                // Set by the server at commit time, so ordering by DateCreated does not depend on
                // the device clock.
                purchaseAttempt.put("DateCreated", FieldValue.serverTimestamp());

                batch.set(purchaseAttemptRef,purchaseAttempt);

                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {


                    @Override
                    public void onComplete(@NonNull Task<Void> task) {


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {



                    }
                });

            }else
            {
                Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * Consumes a past purchase by its token; on an OK result it switches to the premium view,
     * appends a notice and credits the purchase through processHistoryRecord. Any other result
     * leaves the screen and the database as they were.
     */
    public void consumeHistoryRecord(final PurchaseHistoryRecord purchase)
    {
        ConsumeParams consumeParams =ConsumeParams.newBuilder() .setPurchaseToken(purchase.getPurchaseToken()) .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    showPremiumView();

                    statusText.setText(statusText.getText()+"\n\nWe found an active purchase in this system. Please wait!.. Updating DataBase.");
                    premiumInfoLayout.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    processHistoryRecord(purchase);

                }

            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Shows the four pack buttons and the explanatory texts and hides the status area; it mirrors
     * showPremiumView, so a view added to one should be handled in the other.
     */
    public void showPurchaseOptions()
    {
        threeMonthButton.setVisibility(View.VISIBLE);
        thirtyDaysButton.setVisibility(View.VISIBLE);

        sixMonthButton.setVisibility(View.VISIBLE);

        extraPackLayout.setVisibility(View.VISIBLE);

        detailText.setVisibility(View.VISIBLE);

        welcomeText.setVisibility(View.VISIBLE);

        oneYearButton.setVisibility(View.VISIBLE);

        infoText.setVisibility(View.VISIBLE);
        expiryLabel.setVisibility(View.VISIBLE);


        disclaimerText.setVisibility(View.VISIBLE);

        disclaimerText.setText(Html.fromHtml("<small>Hope you tested our free content before deciding to purchase it. We are now providing four types of packs. These packs differ in terms of an expiration date. The content will be the same for all packs. Please purchase any of the below products according to your convenience.<br/>Thanks and Regards,<br/><b>QUIZ PORTAL TEAM</b></small>"));
        // Inter-word justification exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            disclaimerText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        premiumInfoLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);

    }

    /**
     * Hides the pack buttons and texts and shows the status area; it does not set the status text,
     * so callers set or append it before or after.
     */
    public void showPremiumView()
    {
        threeMonthButton.setVisibility(View.GONE);
        thirtyDaysButton.setVisibility(View.GONE);

        sixMonthButton.setVisibility(View.GONE);

        extraPackLayout.setVisibility(View.GONE);

        detailText.setVisibility(View.GONE);
        welcomeText.setVisibility(View.GONE);

        infoText.setVisibility(View.GONE);
        oneYearButton.setVisibility(View.GONE);

        disclaimerText.setVisibility(View.GONE);

        expiryLabel.setVisibility(View.GONE);


        premiumInfoLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);

    }


    /**
     * Second check before restoring access from a purchase attempt. It reads the user's document:
     * with no LastPurchaseDate the attempt is applied at once, otherwise only when LastLogin and
     * the attempt time are less than five whole days apart. A missing document, a failed read or a
     * larger gap applies nothing.
     */
    private void reactivateRecentPurchase(final String userEmail, final String userId, final Timestamp lastAttemptDate, final String purchaseSku){
        firestore.collection("Users").document(userId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if(document.exists()) {
                                Timestamp lastPurchaseDate= document.getTimestamp("LastPurchaseDate");
                                Timestamp lastLoginDate=document.getTimestamp("LastLogin");
                                //If there is no purchase record yet, this is the first record of the system
                                if(lastPurchaseDate==null)
                                {
                                    updateExpiryAutomatic(userEmail,userId,lastAttemptDate,purchaseSku);
                                    Log.d(LOG_TAG, "3. updateExpiryDateAutomatic NULL called");
                                }
                                else
                                {
                                    // The gap is absolute and truncated to whole days: 4 days 23
                                    // hours gives 4 and passes, exactly 5 days gives 5 and does
                                    // not.
                                    long diffMiliSecond = Math.abs(lastLoginDate.toDate().getTime() - lastAttemptDate.toDate().getTime());
                                    long diffDays = diffMiliSecond / (24 * 60 * 60 * 1000);
                                    if (diffDays < 5) {
                                        Log.d(LOG_TAG, "3. updateExpiryDateAutomatic  called");
                                        updateExpiryAutomatic(userEmail,userId,lastAttemptDate,purchaseSku);
                                    }
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Get user information failed with an error
                    }
                });

    }



    /**
     * Sets a new expiry from the attempt time rather than a purchase time: attempt time plus 6
     * hours plus the pack length chosen by substring match on the SKU. For example a
     * threemonthpack attempt at 10:00 on day 0 gives 16:00 on day 90. The user document is updated
     * in one batch; on success the flag and expiry go to preferences and the status is redrawn.
     */
    private void updateExpiryAutomatic(String userEmail, String userId, Timestamp lastAttemptDate, String purchaseSku) {

        WriteBatch batch = firestore.batch();

        // The document id comes from the userId field, not from the parameter of the same name.
        DocumentReference userRef = firestore.collection("Users").document(this.userId);

        Calendar cal = Calendar.getInstance();
        cal.setTime(lastAttemptDate.toDate());
        // A SKU matching none of the four substrings ends up with only these 6 hours added.
        cal.add(Calendar.HOUR,6);
        if (purchaseSku.contains("oneyearpack")) {
            cal.add(Calendar.YEAR, 1); // Add a Year to the timestamp
            if(prefsEditor != null ) {
                prefsEditor.putString("ActivePackCGPSC", "ONE YEAR PACK");
                prefsEditor.apply();
            }
        }

        if (purchaseSku.contains("sixmonthpack")) {
            cal.add(Calendar.DAY_OF_MONTH, 180); // Add 180 days to the timestamp
            if(prefsEditor != null ) {
                prefsEditor.putString("ActivePackCGPSC", "6 MONTHS PACK");
                prefsEditor.apply();
            }
        }


        if (purchaseSku.contains("threemonthpack")) {
            cal.add(Calendar.DAY_OF_MONTH, 90); // Add 90 days to the timestamp
            if(prefsEditor != null ) {
                prefsEditor.putString("ActivePackCGPSC", "3 MONTHS PACK");
                prefsEditor.apply();
            }
        }

        if (purchaseSku.contains("thirtydayspremium")) {
            cal.add(Calendar.DAY_OF_MONTH, 30); // Add 30 days to the timestamp
            if(prefsEditor != null ) {
                prefsEditor.putString("ActivePackCGPSC", "30 DAYS PACK");
                prefsEditor.apply();
            }
        }

        // Kept in a field so the success listener below writes the same value to preferences.
        newExpiryDate = new Timestamp(cal.getTime());

        Log.d("ExpiryDateExam String: ", newExpiryDate.toDate().toString());

        // The Users document keeps the raw SKU in ActivePackCGPSC while preferences keep a display
        // label under the same key. These are updates, so the batch fails if the user document
        // does not exist.
        batch.update(userRef,"LastPack",purchaseSku);
        batch.update(userRef,"ActivePackCGPSC",purchaseSku);
        batch.update(userRef,"ExpiryDateCGPSC",newExpiryDate);
        batch.update(userRef,"LastPurchaseDate",FieldValue.serverTimestamp());


        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {

                if(prefsEditor != null ) {
                    prefsEditor.putBoolean("PurchasedUser", true);
                    prefsEditor.putLong("ExpiryDateCGPSC", newExpiryDate.toDate().getTime());
                    prefsEditor.apply();
                }

                // Preferences now hold PurchasedUser, so this redraw takes the premium branch and
                // shows the new expiry.
                refreshPremiumStatus();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                //Not able to write to the db with last attempt date
            }
        });


    }


    /**
     * Recovers access when the preferences lack the PurchasedUser flag, using the newest
     * AllPurchaseAttempt record for the email. It continues to reactivateRecentPurchase only when
     * that record's SKU contains "_cgpsc", its stored PurchaseState equals 1 and it was created
     * less than five whole days ago; any other record, an empty result or a failed query does
     * nothing.
     */
    private void restoreAutomaticAccess(final String userEmail, final String userId)
    {
        Log.d(LOG_TAG, "Automatic Premium Access is Called");

        SharedPreferences details = getSharedPreferences("myuid", MODE_PRIVATE);
        Boolean userPurchased = details.getBoolean("PurchasedUser", false);

        if(!userPurchased) {

            // Filters by Email, sorts by DateCreated newest first and keeps one document, so only
            // the latest attempt is considered even if an older one would qualify.
            firestore.collection("AllPurchaseAttempt").orderBy("Email").orderBy("DateCreated", Query.Direction.DESCENDING).whereEqualTo("Email", userEmail).limit(1)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful() && !task.getResult().isEmpty()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    //Having the last attempt date and check how many days have between the current date and  last date

                                    Log.d(LOG_TAG, document.getId() + " => " + document.getData());
                                    // Stored in the field as well as passed on; the later steps
                                    // compute the new expiry from this time.
                                    lastAttemptDate = document.getTimestamp("DateCreated");
                                    String purchaseSku = document.getString("PurchaseSku");

                                    if (purchaseSku.contains("_cgpsc")) {

                                        int purchaseState = Objects.requireNonNull(document.getLong("PurchaseState")).intValue();
                                        long lastAttemptMiliSecond = lastAttemptDate.toDate().getTime();
                                        long currentMiliSecond = System.currentTimeMillis();

                                        // Example: a record created 4 days 20 hours ago gives 4
                                        // and can pass; one created 5 days ago gives 5 and is
                                        // skipped.
                                        long diffMiliSecond = Math.abs(currentMiliSecond - lastAttemptMiliSecond);
                                        long diffDays = diffMiliSecond / (24 * 60 * 60 * 1000);

                                        if (diffDays < 5 && purchaseState == 1) {
                                            //Reactivate only when the last purchased attempt is less than 5 days old
                                            reactivateRecentPurchase(userEmail, userId, lastAttemptDate, purchaseSku);
                                            Log.d(LOG_TAG, "2. activatePremiumAccessAgain called");
                                        }

                                    }

                                }

                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });

        }

    }

    /**
     * Credits a consumed past purchase to the user's document inside a Firestore transaction, then
     * shows the expiry and saves it to preferences. The pack length here is 30 days for the
     * thirty-day id and 90 days for every other SKU. Writes happen only when the user document
     * exists; otherwise the transaction commits nothing.
     */
    private void processHistoryRecord(final PurchaseHistoryRecord purchase) {

        if (signInAccount != null) { //Sign in user is not null
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) { //Current user is active

                // Appended before the transaction starts, so the user sees progress while the read
                // and write are outstanding.
                statusText.setText(statusText.getText()+"\n\nPurchase is completed and updating our database. Please wait until it completed ");
                premiumInfoLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);


                userId = user.getUid();
                userName = user.getDisplayName();
                profileUrl = user.getPhotoUrl().toString();
                userEmail = user.getEmail();

                final DocumentReference userRef = firestore.collection("Users").document(userId);

                // Firestore may run this function again when the document changes underneath, so
                // it only reads through the transaction and assigns fields; expiryDate ends up
                // with the value from the run that committed.
                firestore.runTransaction(new Transaction.Function<Void>() {
                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                        DocumentSnapshot snapshot = transaction.get(userRef);

                        Date myPurchaseTime = new Date(purchase.getPurchaseTime());

                        Timestamp purchaseTimestamp = new Timestamp(myPurchaseTime);

                        Date purchaseDate = purchaseTimestamp.toDate();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(purchaseDate);
                        // Purchase time in whole seconds, compared below with the stored expiry's
                        // seconds.
                        long currentSecondCount = purchaseTimestamp.getSeconds();

                        if (snapshot.exists()) {


                            expiryDate = snapshot.getTimestamp("ExpiryDateCGPSC");

                            // No earlier expiry: the new one counts from the purchase time, and
                            // the activation and last purchase dates are set to that time.
                            if (expiryDate == null) {
                                if (purchase.getSkus().get(0).equals("thirtydayspremium_cgpsc")) {

                                    cal.add(Calendar.DAY_OF_MONTH, 30); // Add 30 days to the timestamp

                                } else {

                                    cal.add(Calendar.DAY_OF_MONTH, 90); // Add 90 days to the timestamp
                                }

                                expiryDate = new Timestamp(cal.getTime()); // Create the Timestamp object from the milliseconds

                                transaction.update(userRef, "ExpiryDateCGPSC", expiryDate);
                                transaction.update(userRef, "ActivationDateCGPSC", purchaseTimestamp);
                                transaction.update(userRef, "LastPurchaseDate", purchaseTimestamp);
                                Log.d("ExpiryDateExam String: ", expiryDate.toDate().toString());

                            } else {//Renew or Upgrade case

                                long previousSecondCount = expiryDate.getSeconds();

                                // A purchase made after the old expiry starts a fresh period from
                                // the purchase time; one made at or before it extends the old
                                // expiry instead.
                                if (currentSecondCount > previousSecondCount) {

                                    Log.d("currentSecondCount: ", "" + currentSecondCount);
                                    Log.d("currentSecondCount: ", "" + previousSecondCount);

                                    if (purchase.getSkus().get(0).equals("thirtydayspremium_cgpsc")) {

                                        cal.add(Calendar.DAY_OF_MONTH, 30); // Add 30 days to the timestamp

                                    } else {

                                        cal.add(Calendar.DAY_OF_MONTH, 90); // Add 90 days to the timestamp
                                    }

                                    expiryDate = new Timestamp(cal.getTime()); // Create the Timestamp object from the milliseconds

                                    Log.d("ExpiryDateExam String: ", expiryDate.toDate().toString());

                                    transaction.update(userRef, "ExpiryDateCGPSC", expiryDate);
                                    transaction.update(userRef, "ActivationDateCGPSC", purchaseTimestamp);
                                    transaction.update(userRef, "LastPurchaseDate", purchaseTimestamp);

                                } else { //if purchase date is lower then just add the time to the prev time

                                    // Extension case: old expiry plus 1 hour plus the pack length,
                                    // e.g. an old expiry of 00:00 on day 10 with the thirty-day
                                    // SKU gives 01:00 on day 40. Activation and last purchase
                                    // dates stay unchanged.
                                    Date prevExpdate = expiryDate.toDate();
                                    Calendar cal2 = Calendar.getInstance();
                                    cal2.setTime(prevExpdate);
                                    cal2.add(Calendar.HOUR, 1); // Add an hour of adjustment

                                    if (purchase.getSkus().get(0).equals("thirtydayspremium_cgpsc")) {

                                        cal2.add(Calendar.DAY_OF_MONTH, 30); // Add 30 days to the timestamp

                                    } else {

                                        cal2.add(Calendar.DAY_OF_MONTH, 90); // Add 90 days to the timestamp
                                    }

                                    expiryDate = new Timestamp(cal2.getTime()); // Create the Timestamp object from the milliseconds

                                    transaction.update(userRef, "ExpiryDateCGPSC", expiryDate);
                                    Log.d("ExpiryDateExam String: ", expiryDate.toDate().toString());


                                }

                            }

                            // Written in all three cases; PurchaseDate here is the raw purchase
                            // time in epoch milliseconds, not a timestamp.
                            transaction.update(userRef, "TokenInUse", purchase.getPurchaseToken());

                            transaction.update(userRef, "ActivePackCGPSC", purchase.getSkus().get(0));
                            transaction.update(userRef, "LastPack", purchase.getSkus().get(0));
                            transaction.update(userRef, "PurchaseDate", purchase.getPurchaseTime());

                        }



                        // Success

                        return null;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    // Runs after the transaction commits; it re-enables back navigation and prints
                    // and stores the expiryDate field set inside the transaction.
                    @Override
                    public void onSuccess(Void result) {
                        //Say to the user the transaction is success
                        showPremiumView();
                        backAllowed=TRUE;

                        statusText.setText(statusText.getText()+"\n\nPurchase completed. \nExpiry Date: "+expiryDate.toDate().toString());
                        premiumInfoLayout.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);

                        if (prefsEditor != null) {
                            prefsEditor.putBoolean("PurchasedUser", true);
                            prefsEditor.putLong("ExpiryDateCGPSC", expiryDate.toDate().getTime());
                            prefsEditor.apply();
                        }


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) { //can't update the db
                    }
                });

            } else {
                Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        } else { //Sign in user is null
            Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Writes a purchase to the user's PurchaseRecord subcollection under its order id and to
     * MasterPurchaseRecord under its token, increments MonthlySubscription and updates the user's
     * pack and token fields, all in one batch. It sets no expiry. The updates need the
     * DatabaseStatus and Users documents to exist, or the whole batch fails.
     */
    private void storeSubscriptionPurchase(final Purchase purchase) {
        if (signInAccount != null) { //Sign in user is not null
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) { //Current user is active
                userId = user.getUid();
                userName = user.getDisplayName();
                profileUrl = user.getPhotoUrl().toString();
                userEmail = user.getEmail();

                final DocumentReference purchaseRecordRef = firestore.collection("Users").document(userId).collection("PurchaseRecord").document(purchase.getOrderId());
                final DocumentReference masterPurchaseRecordRef = firestore.collection("MasterPurchaseRecord").document(purchase.getPurchaseToken());
                final DocumentReference databaseStatusRef = firestore.collection("DatabaseStatus").document("PurchaseStatus");

                final DocumentReference userRef = firestore.collection("Users").document(userId);


                WriteBatch batch = firestore.batch();
                Map<String,Object> purchaseInfo = new HashMap<>(); //Make the Data into Key & Value paired
                purchaseInfo.put("UserId", userId);
                purchaseInfo.put("UserName", userName);
                purchaseInfo.put("ProfileURL", profileUrl);
                purchaseInfo.put("Email", userEmail);
                purchaseInfo.put("OrderId",  purchase.getOrderId());
                purchaseInfo.put("PurchaseToken",  purchase.getPurchaseToken());
                purchaseInfo.put("PurchaseState",  purchase.getPurchaseState());
                purchaseInfo.put("PurchaseTime",  purchase.getPurchaseTime());
                purchaseInfo.put("PurchaseSku",  purchase.getSkus().get(0));
                purchaseInfo.put("PurchaseAccIdf",  purchase.getAccountIdentifiers());
                purchaseInfo.put("PurchaseAcknoledgement",  purchase.isAcknowledged());
                purchaseInfo.put("PurchasePackegeName",  purchase.getPackageName());
                purchaseInfo.put("PurchaseSource",  "GooglePlayBilling");

                purchaseInfo.put("DateCreated", FieldValue.serverTimestamp());

                batch.set(purchaseRecordRef,purchaseInfo);
                batch.set(masterPurchaseRecordRef,purchaseInfo);


                batch.update(databaseStatusRef, "MonthlySubscription", FieldValue.increment(1));

                batch.update(databaseStatusRef, "LastPurchase", FieldValue.serverTimestamp());


                //Update user data
                batch.update(userRef, "TokenInUse", purchase.getPurchaseToken());

                batch.update(userRef, "ActivePackCGPSC", purchase.getSkus().get(0));
                batch.update(userRef, "LastPack", purchase.getSkus().get(0));
                batch.update(userRef, "PurchaseDate", FieldValue.serverTimestamp());

                // The complete listener runs whether or not the commit succeeded, so it re-enables
                // back navigation and shows the success text each time; on failure the failure
                // listener also runs and sets its own status text.
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        backAllowed=TRUE;
                        Toast.makeText(Payment.this, "Purchase completed and stored successfully", Toast.LENGTH_SHORT).show();
                        statusText.setText(statusText.getText()+"\n\nThank you for buying our service.\nOrderId: "+purchase.getOrderId()+"\nActive Pack: "+purchase.getSkus().get(0));
                        premiumInfoLayout.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) { //can't update the db

                        Toast.makeText(Payment.this,"Purchase is not successfull.",Toast.LENGTH_SHORT).show();
                        statusText.setText("The transaction is not completed and order ID: "+purchase.getOrderId()+". Please send this screenshoot in our email for further investigation. Thank you!.");
                        premiumInfoLayout.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);

                    }
                });


            } else {
                Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        } else { //Sign in user is null
            Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same record writes as storeSubscriptionPurchase, but instead of touching the user document
     * it increments the per-pack counter that exactly matches the first SKU and stamps
     * LastPurchase. A SKU matching none of the four still gets both records and the stamp, with no
     * counter change.
     */
    private void storePendingPurchase(final Purchase purchase) {
        if (signInAccount != null) { //Sign in user is not null
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) { //Current user is active
                userId = user.getUid();
                userName = user.getDisplayName();
                profileUrl = user.getPhotoUrl().toString();
                userEmail = user.getEmail();

                final DocumentReference purchaseRecordRef = firestore.collection("Users").document(userId).collection("PurchaseRecord").document(purchase.getOrderId());
                final DocumentReference masterPurchaseRecordRef = firestore.collection("MasterPurchaseRecord").document(purchase.getPurchaseToken());
                final DocumentReference databaseStatusRef = firestore.collection("DatabaseStatus").document("PurchaseStatus");

                WriteBatch batch = firestore.batch();
                Map<String,Object> purchaseInfo = new HashMap<>(); //Make the Data into Key & Value paired
                purchaseInfo.put("UserId", userId);
                purchaseInfo.put("UserName", userName);
                purchaseInfo.put("ProfileURL", profileUrl);
                purchaseInfo.put("Email", userEmail);
                purchaseInfo.put("OrderId",  purchase.getOrderId());
                purchaseInfo.put("PurchaseToken",  purchase.getPurchaseToken());
                purchaseInfo.put("PurchaseState",  purchase.getPurchaseState());
                purchaseInfo.put("PurchaseTime",  purchase.getPurchaseTime());
                purchaseInfo.put("PurchaseSku",  purchase.getSkus().get(0));
                purchaseInfo.put("PurchaseAccIdf",  purchase.getAccountIdentifiers());
                purchaseInfo.put("PurchaseAcknoledgement",  purchase.isAcknowledged());
                purchaseInfo.put("PurchasePackegeName",  purchase.getPackageName());
                purchaseInfo.put("PurchaseSource",  "GooglePlayBilling");
                purchaseInfo.put("DateCreated", FieldValue.serverTimestamp());

                batch.set(purchaseRecordRef,purchaseInfo);
                batch.set(masterPurchaseRecordRef,purchaseInfo);

                if(purchase.getSkus().get(0).equals("oneyearpack_cgpsc")) {
                    batch.update(databaseStatusRef, "OneYearPackCGPSC", FieldValue.increment(1));
                }

                if(purchase.getSkus().get(0).equals("sixmonthpack_cgpsc")) {
                    batch.update(databaseStatusRef, "SixMonthPackCGPSC", FieldValue.increment(1));
                }

                if(purchase.getSkus().get(0).equals("threemonthpack_cgpsc")) {
                    batch.update(databaseStatusRef, "ThreeMonthsPackCGPSC", FieldValue.increment(1));
                }

                if(purchase.getSkus().get(0).equals("thirtydayspremium_cgpsc")) {
                    batch.update(databaseStatusRef, "ThirtyDaysPackCGPSC", FieldValue.increment(1));
                }

                batch.update(databaseStatusRef, "LastPurchase", FieldValue.serverTimestamp());

                // As in storeSubscriptionPurchase, this listener also fires when the commit fails,
                // alongside the failure listener.
                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        backAllowed=TRUE;
                        Toast.makeText(Payment.this, "Purchase completed and stored successfully", Toast.LENGTH_SHORT).show();
                        statusText.setText(statusText.getText()+"\n\nThank you for buying our service.\nOrderId: "+purchase.getOrderId()+"\nActive Pack: "+purchase.getSkus().get(0));
                        premiumInfoLayout.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) { //can't update the db

                        Toast.makeText(Payment.this,"Purchase is not successfull.",Toast.LENGTH_SHORT).show();
                        statusText.setText("The transaction is not completed and order ID: "+purchase.getOrderId()+". Please send this screenshoot in our email for further investigation. Thank you!.");
                        premiumInfoLayout.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                    }
                });


            } else {
                Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        } else { //Sign in user is null
            Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * Turns a consumed, purchased item into an expiry date and its records in one Firestore
     * transaction. Order ids without "GPA." get only a message to contact the developer. The
     * transaction reads the user document, computes the expiry from the purchase time or the old
     * expiry, writes user fields, both purchase records and the pack counter, and on success shows
     * the result and saves the flag and expiry to preferences.
     */
    private void processPurchase(final Purchase purchase) {

        String orderId = purchase.getOrderId();

        if(orderId.contains("GPA.")) {
            statusText.setText(statusText.getText()+"\n\nOrder ID: "+orderId);

            if (signInAccount != null) { //Sign in user is not null
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                FirebaseUser user = mAuth.getCurrentUser();
                if (user != null) { //Current user is active
                    userId = user.getUid();
                    userName = user.getDisplayName();
                    profileUrl = user.getPhotoUrl().toString();
                    userEmail = user.getEmail();

                    final DocumentReference userRef = firestore.collection("Users").document(userId);
                    final DocumentReference purchaseRecordRef = firestore.collection("Users").document(userId).collection("PurchaseRecord").document(purchase.getOrderId());
                    final DocumentReference masterPurchaseRecordRef = firestore.collection("MasterPurchaseRecord").document(purchase.getPurchaseToken());
                    final DocumentReference databaseStatusRef = firestore.collection("DatabaseStatus").document("PurchaseStatus");


                    // Built outside the transaction so each run of the function writes the same
                    // map.
                    final Map<String, Object> purchaseInfo = new HashMap<>(); //Make the Data into Key & Value paired
                    purchaseInfo.put("UserId", userId);
                    purchaseInfo.put("UserName", userName);
                    purchaseInfo.put("ProfileURL", profileUrl);
                    purchaseInfo.put("Email", userEmail);
                    purchaseInfo.put("OrderId", purchase.getOrderId());
                    purchaseInfo.put("PurchaseToken", purchase.getPurchaseToken());
                    purchaseInfo.put("PurchaseState", purchase.getPurchaseState());
                    purchaseInfo.put("PurchaseTime", purchase.getPurchaseTime());
                    purchaseInfo.put("PurchaseSku", purchase.getSkus().get(0));
                    purchaseInfo.put("PurchaseAccIdf", purchase.getAccountIdentifiers());
                    purchaseInfo.put("PurchaseAcknoledgement", purchase.isAcknowledged());
                    purchaseInfo.put("PurchasePackegeName", purchase.getPackageName());
                    purchaseInfo.put("PurchaseSource", "GooglePlayBilling");
                    purchaseInfo.put("DateCreated", FieldValue.serverTimestamp());

                    firestore.runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                            DocumentSnapshot snapshot = transaction.get(userRef);

                            Date myPurchaseTime = new Date(purchase.getPurchaseTime());
                            Timestamp purchaseTimestamp = new Timestamp(myPurchaseTime);
                            Date purchaseDate = purchaseTimestamp.toDate();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(purchaseDate);
                            // Every branch starts from purchase time plus 1 hour; e.g. a one-year
                            // purchase at 09:30 on day 0 with no earlier expiry ends at 10:30 on
                            // the same calendar day a year later.
                            cal.add(Calendar.HOUR, 1); // Add an hour of adjustment for edge cases

                            // Holds epoch milliseconds; the stored expiry is converted to
                            // milliseconds below as well, so both sides of the comparison share a
                            // unit.
                            long currentSecondCount = purchaseTimestamp.toDate().getTime();
                            String skuDetailsSku = purchase.getSkus().get(0);

                            if (snapshot.exists()) {


                                expiryDate = snapshot.getTimestamp("ExpiryDateCGPSC");

                                // Fresh purchase: the length is chosen by exact match on the SKU
                                // and the matching display label goes to preferences. These
                                // preference writes happen inside the transaction function, so a
                                // retry repeats them with the same value. A SKU matching none of
                                // the four gets only the hour.
                                if (expiryDate == null) {
                                    //fresh purchase
                                    if (skuDetailsSku.equals("oneyearpack_cgpsc")) {
                                        cal.add(Calendar.YEAR, 1); // Add a Year to the timestamp

                                        if (prefsEditor != null) {
                                            prefsEditor.putString("ActivePackCGPSC", "ONE YEAR PACK");
                                            prefsEditor.apply();
                                        }
                                    }

                                    if (skuDetailsSku.equals("sixmonthpack_cgpsc")) {
                                        cal.add(Calendar.DAY_OF_MONTH, 180); // Add 180 days to the timestamp
                                        if (prefsEditor != null) {
                                            prefsEditor.putString("ActivePackCGPSC", "6 MONTHS PACK");
                                            prefsEditor.apply();
                                        }
                                    }


                                    if (skuDetailsSku.equals("threemonthpack_cgpsc")) {
                                        cal.add(Calendar.DAY_OF_MONTH, 90); // Add 90 days to the timestamp
                                        if (prefsEditor != null) {
                                            prefsEditor.putString("ActivePackCGPSC", "3 MONTHS PACK");
                                            prefsEditor.apply();
                                        }
                                    }


                                    if (skuDetailsSku.equals("thirtydayspremium_cgpsc")) {
                                        cal.add(Calendar.DAY_OF_MONTH, 30); // Add 30 days to the timestamp
                                        if (prefsEditor != null) {
                                            prefsEditor.putString("ActivePackCGPSC", "30 DAYS PACK");
                                            prefsEditor.apply();
                                        }
                                    }


                                    expiryDate = new Timestamp(cal.getTime()); // Create the Timestamp object from the milliseconds

                                    transaction.update(userRef, "ExpiryDateCGPSC", expiryDate);
                                    transaction.update(userRef, "ActivationDateCGPSC", purchaseTimestamp);
                                    transaction.update(userRef, "LastPurchaseDate", purchaseTimestamp);
                                    Log.d("ExpiryDateExam String: ", expiryDate.toDate().toString());

                                } else {//Renew or Upgrade case

                                    long previousSecondCount = expiryDate.toDate().getTime();

                                    // Purchase after the old expiry: a new period from purchase
                                    // time plus 1 hour, with activation and last purchase dates
                                    // reset to the purchase time.
                                    if (currentSecondCount > previousSecondCount) {

                                        Log.d("currentSecondCount: ", "" + currentSecondCount);
                                        Log.d("currentSecondCount: ", "" + previousSecondCount);

                                        if (skuDetailsSku.equals("oneyearpack_cgpsc")) {
                                            cal.add(Calendar.YEAR, 1); // Add a Year to the timestamp
                                            if (prefsEditor != null) {
                                                prefsEditor.putString("ActivePackCGPSC", "ONE YEAR PACK");
                                                prefsEditor.apply();
                                            }
                                        }


                                        if (skuDetailsSku.equals("sixmonthpack_cgpsc")) {

                                            cal.add(Calendar.DAY_OF_MONTH, 180); // Add 180 days to the timestamp
                                            if (prefsEditor != null) {
                                                prefsEditor.putString("ActivePackCGPSC", "6 MONTHS PACK");
                                                prefsEditor.apply();
                                            }
                                        }

                                        if (skuDetailsSku.equals("threemonthpack_cgpsc")) {
                                            cal.add(Calendar.DAY_OF_MONTH, 90); // Add 90 days to the timestamp
                                            if (prefsEditor != null) {
                                                prefsEditor.putString("ActivePackCGPSC", "3 MONTHS PACK");
                                                prefsEditor.apply();
                                            }
                                        }

                                        if (skuDetailsSku.equals("thirtydayspremium_cgpsc")) {
                                            cal.add(Calendar.DAY_OF_MONTH, 30); // Add 30 days to the timestamp
                                            if (prefsEditor != null) {
                                                prefsEditor.putString("ActivePackCGPSC", "30 DAYS PACK");
                                                prefsEditor.apply();
                                            }
                                        }

                                        expiryDate = new Timestamp(cal.getTime()); // Create the Timestamp object from the milliseconds

                                        Log.d("ExpiryDateExam String: ", expiryDate.toDate().toString());

                                        transaction.update(userRef, "ExpiryDateCGPSC", expiryDate);
                                        transaction.update(userRef, "ActivationDateCGPSC", purchaseTimestamp);
                                        transaction.update(userRef, "LastPurchaseDate", purchaseTimestamp);

                                    } else { //if purchase date is lower then just add the time to the prev time

                                        // Purchase at or before the old expiry: old expiry plus 1
                                        // hour plus the pack length, e.g. an old expiry at 00:00
                                        // on day 10 and the six-month SKU give 01:00 on day 190;
                                        // only ExpiryDateCGPSC changes.
                                        Date prevExpdate = expiryDate.toDate();
                                        Calendar cal2 = Calendar.getInstance();
                                        cal2.setTime(prevExpdate);
                                        cal2.add(Calendar.HOUR, 1); // Add an hour of adjustment for edge cases


                                        if (purchase.getSkus().get(0).equals("oneyearpack_cgpsc")) {

                                            cal2.add(Calendar.YEAR, 1); // Add a Year to the timestamp
                                            if (prefsEditor != null) {
                                                prefsEditor.putString("ActivePackCGPSC", "ONE YEAR PACK");
                                                prefsEditor.apply();
                                            }
                                        }


                                        if (purchase.getSkus().get(0).equals("sixmonthpack_cgpsc")) {

                                            cal2.add(Calendar.DAY_OF_MONTH, 180); // Add 180 days to the timestamp

                                            if (prefsEditor != null) {
                                                prefsEditor.putString("ActivePackCGPSC", "6 MONTHS PACK");
                                                prefsEditor.apply();
                                            }
                                        }


                                        if (purchase.getSkus().get(0).equals("threemonthpack_cgpsc")) {

                                            cal2.add(Calendar.DAY_OF_MONTH, 90); // Add 90 days to the timestamp
                                            if (prefsEditor != null) {
                                                prefsEditor.putString("ActivePackCGPSC", "3 MONTHS PACK");
                                                prefsEditor.apply();
                                            }
                                        }

                                        if (purchase.getSkus().get(0).equals("thirtydayspremium_cgpsc")) {

                                            cal2.add(Calendar.DAY_OF_MONTH, 30); // Add 30 days to the timestamp
                                            if (prefsEditor != null) {
                                                prefsEditor.putString("ActivePackCGPSC", "30 DAYS PACK");
                                                prefsEditor.apply();
                                            }
                                        }

                                        expiryDate = new Timestamp(cal2.getTime()); // Create the Timestamp object from the milliseconds

                                        transaction.update(userRef, "ExpiryDateCGPSC", expiryDate);


                                        Log.d("ExpiryDateExam String: ", expiryDate.toDate().toString());


                                    }

                                }
                                // Written whenever the user document exists, whichever branch set
                                // the expiry.
                                transaction.update(userRef, "TokenInUse", purchase.getPurchaseToken());
                                transaction.update(userRef, "ActivePackCGPSC", purchase.getSkus().get(0));
                                //Last pack will be activated from the last purchase
                                transaction.update(userRef, "LastPack", purchase.getSkus().get(0));
                                transaction.update(userRef, "PurchaseDate", FieldValue.serverTimestamp());
                            }



                            // The records and counters are written whether or not the user
                            // document exists; without it no expiry is set.
                            transaction.set(purchaseRecordRef, purchaseInfo);
                            transaction.set(masterPurchaseRecordRef, purchaseInfo);


                            // Counters use exact SKU matches; the LastPurchase stamp below is
                            // written for every purchase.
                            if (purchase.getSkus().get(0).equals("oneyearpack_cgpsc")) {
                                transaction.update(databaseStatusRef, "OneYearPackCGPSC", FieldValue.increment(1));
                            }

                            if (purchase.getSkus().get(0).equals("sixmonthpack_cgpsc")) {
                                transaction.update(databaseStatusRef, "SixMonthPackCGPSC", FieldValue.increment(1));
                            }

                            if (purchase.getSkus().get(0).equals("threemonthpack_cgpsc")) {
                                transaction.update(databaseStatusRef, "ThreeMonthsPackCGPSC", FieldValue.increment(1));
                            }

                            if (purchase.getSkus().get(0).equals("thirtydayspremium_cgpsc")) {
                                transaction.update(databaseStatusRef, "ThirtyDaysPackCGPSC", FieldValue.increment(1));
                            }


                            transaction.update(databaseStatusRef, "LastPurchase", FieldValue.serverTimestamp());


                            // Success
                            return null;
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                        // Appends both the expiry and the thank-you text, and saves PurchasedUser
                        // with the expiry in epoch milliseconds so the next refreshPremiumStatus
                        // takes the premium branch.
                        @Override
                        public void onSuccess(Void result) {
                            //Say to the user the transaction is success
                            showPremiumView();
                            backAllowed=TRUE;

                            Toast.makeText(Payment.this, "Purchase completed and stored successfully", Toast.LENGTH_SHORT).show();
                            statusText.setText(statusText.getText()+"\n\nPurchase completed. \nExpiry Date: "+expiryDate.toDate().toString());
                            statusText.setText(statusText.getText()+"\n\nThank you for buying our service.\nOrderId: "+purchase.getOrderId()+"\nActive Pack: "+purchase.getSkus().get(0));
                            premiumInfoLayout.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.VISIBLE);

                            if (prefsEditor != null) {
                                prefsEditor.putBoolean("PurchasedUser", true);
                                prefsEditor.putLong("ExpiryDateCGPSC", expiryDate.toDate().getTime());
                                prefsEditor.apply();
                            }


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // The transaction failed as a whole, so none of its writes were applied;
                        // the status text is replaced with the order id, and back navigation is
                        // not re-enabled on this path.
                        @Override
                        public void onFailure(@NonNull Exception e) { //can't update the db

                            Toast.makeText(Payment.this,"Purchase is not successfull.",Toast.LENGTH_SHORT).show();
                            statusText.setText("The transaction is not completed and order ID: "+purchase.getOrderId()+". Please send this screenshot in our email for further investigation. Thank you!.");
                            premiumInfoLayout.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.VISIBLE);

                        }
                    });


                } else {
                    Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
                }
            } else { //Sign in user is null
                Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // Order ids without "GPA." stop here, and nothing is written.
            statusText.setText(statusText.getText()+"\n\nPlease contact with developer for activation of Premium access.");
        }


    }

    /**
     * Logs a pack-button click as a new auto-id PurchaseClicks document and increments the
     * PurchaseClicks counter in DatabaseStatus, in one batch; if that status document is missing
     * the update fails and the click document is not written either. The listeners take no action.
     */
    private void recordPurchaseClick(String packName)
    {

        if (signInAccount != null) { //Sign in user is not null
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) { //Current user is active
                userId = user.getUid();
                userName = user.getDisplayName();
                profileUrl = user.getPhotoUrl().toString();
                userEmail = user.getEmail();

                final DocumentReference purchaseClickRef = firestore.collection("PurchaseClicks").document();
                final DocumentReference databaseStatusRef = firestore.collection("DatabaseStatus").document("PurchaseStatus");

                WriteBatch batch = firestore.batch();
                Map<String,Object> purchaseInfo = new HashMap<>(); //Make the Data into Key & Value paired
                purchaseInfo.put("UserId", userId);
                purchaseInfo.put("UserName", userName);
                purchaseInfo.put("ProfileURL", profileUrl);
                purchaseInfo.put("Email", userEmail);
                purchaseInfo.put("PackName",packName);
                purchaseInfo.put("DateCreated", FieldValue.serverTimestamp());

                batch.set(purchaseClickRef,purchaseInfo);

                batch.update(databaseStatusRef, "PurchaseClicks", FieldValue.increment(1));

                batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) { //can't update the db

                    }
                });
            }else{

                Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
            }
        }else{

            Toast.makeText(Payment.this, "Please login before continue.", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Chooses between the premium status view and the purchase options from preferences alone.
     * When PurchasedUser is set it formats the stored expiry and the time left, without checking
     * whether that expiry has passed. Otherwise it shows the packs and starts replaying past
     * purchases through queryPastPurchases.
     */
    private void refreshPremiumStatus() {



        SharedPreferences details = getSharedPreferences("myuid", MODE_PRIVATE);
        Boolean userPurchased = details.getBoolean("PurchasedUser", false);
        // Epoch milliseconds written by processPurchase, processHistoryRecord or
        // updateExpiryAutomatic; 0 when never written.
        long expiryDateCGPSC = details.getLong("ExpiryDateCGPSC", 0);

        if(userPurchased)
        {

            //Get the expiry date and time and then show the time left
            Timestamp currentDate = Timestamp.now();
            Date dbExpiryDate = new Date(expiryDateCGPSC);
            Date dbCurrentDate=currentDate.toDate();
            Date currentDeviceDate = new Date();

            long duration  = currentDate.toDate().getTime();
            // Time left in milliseconds, negative once the expiry has passed.
            long diffDate =dbExpiryDate.getTime() - dbCurrentDate.getTime();


            // Whole days, then the remainder split into hours and minutes. Example: 90,061,000 ms
            // gives 1 day, leaving 3,661,000 ms for 1 hour, and 61,000 ms for 1 minute. A negative
            // difference yields negative or zero parts, since Java division and remainder round
            // toward zero.
            long diffDays = diffDate / (24 * 60 * 60 * 1000);
            long diffHours = diffDate % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            long diffMinutes = diffDate % (60 * 60 * 1000) / (60 * 1000);
            long diffSeconds = diffDate % (60 * 1000) / (60 * 1);

            Calendar c_today = Calendar.getInstance();
            c_today.setTimeInMillis(currentDate.toDate().getTime());
            int tyear = c_today.get(Calendar.YEAR);
            int t_month = c_today.get(Calendar.MONTH);
            int t_day = c_today.get(Calendar.DAY_OF_MONTH);
            int t_hour = c_today.get(Calendar.HOUR_OF_DAY);
            int t_min = c_today.get(Calendar.MINUTE);



            // The expiry is split into fields in the device's default time zone.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis( expiryDateCGPSC);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            int sec = c.get(Calendar.SECOND);

            // Day padded to two digits, then Calendar's zero-based month mapped to its name, e.g.
            // day 5 in month 2 gives "05-March-" followed by the year.
            String f_date = day + "";

            if (day < 10) {
                f_date = "0" + f_date;
            }

            switch (month) {

                case 0:
                    f_date = f_date + "-January-" + year;
                    break;
                case 1:
                    f_date = f_date + "-February-" + year;

                    break;
                case 2:
                    f_date = f_date + "-March-" + year;

                    break;
                case 3:
                    f_date = f_date + "-April-" + year;

                    break;
                case 4:
                    f_date = f_date + "-May-" + year;

                    break;
                case 5:
                    f_date = f_date + "-June-" + year;

                    break;
                case 6:
                    f_date = f_date + "-July-" + year;

                    break;
                case 7:
                    f_date = f_date + "-August-" + year;

                    break;
                case 8:
                    f_date = f_date + "-September-" + year;

                    break;
                case 9:
                    f_date = f_date + "-October-" + year;

                    break;
                case 10:
                    f_date = f_date + "-November-" + year;

                    break;
                case 11:
                    f_date = f_date + "-December-" + year;

                    break;
            }

            // Hours, minutes and seconds are not padded, e.g. "[ 7h:3m:9s ]".
            f_date = f_date +" [ "+hour+"h:"+min+"m:"+sec+"s ]";

            String remainingTime = diffDays+"Day "+diffHours+"Hour "+diffMinutes+"Minute";


            // Replaces the status text, so messages appended earlier are discarded.
            statusText.setText(Html.fromHtml("<small><b>PREMIUM ACCESS ACTIVE:</b> "+userEmail+"<br/><b>EXPIRY DATE</b> : "+f_date+"<br/><b>TIME LEFT</b> : "+remainingTime+"<br/><b>LOCAL TIME</b> : "+currentDeviceDate+"</small>"));

            premiumInfoLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            showPremiumView();

        }
        else
        {
            // Not purchased according to preferences: the packs are shown and the status area
            // hidden until a replayed purchase shows it again.
            showPurchaseOptions();

            premiumInfoLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);

            // Replays past in-app purchases; each one consumed successfully is credited through
            // processHistoryRecord.
            queryPastPurchases(Payment.this);


        }

    }

    /**
     * Lets one purchase through per armed state: when purchaseInProgress is FALSE it sets it TRUE
     * and runs processPurchase, and when it is already TRUE the purchase is dropped without a
     * message. A pack button's billing setup clears the flag again.
     */
    private void acknowledgePurchaseOnce(Purchase purchase)
    {
        if(purchaseInProgress)
        {

        }else{

            purchaseInProgress=TRUE;
            processPurchase(purchase);
        }
    }


    /**
     * Opens a billing connection and, once setup finishes, requests the in-app purchase history
     * whatever the setup result; historyListener receives the records.
     */
    public void queryPastPurchases(final Context context) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, historyListener);
            }

            @Override
            public void onBillingServiceDisconnected() {
               Log.d("billingprocess", "onBillingServiceDisconnected");
            }
        });
    }


}
