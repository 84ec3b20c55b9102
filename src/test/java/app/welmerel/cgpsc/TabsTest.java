/*
 * Robolectric tests of the app's three web tabs and of SubActivity, the page screen, covering the
 * purchase banner, where links lead and how a failed load is shown. Each test plays Android's part
 * by calling a tab's WebViewClient directly, through followLink or onReceivedError with a made-up
 * WebResourceRequest. It then reads what the ShadowWebView last loaded and which intents the
 * activity started. startLauncher and tab come from MainActivityTest. The banner test edits the
 * "myuid" preferences and cycles the activity through pause and resume so the banner is read
 * again. The error test swaps in StoppingWebView to see which load stopLoading() cancelled.
 */
package app.welmerel.cgpsc;

import static app.welmerel.cgpsc.MainActivityTest.startLauncher;
import static app.welmerel.cgpsc.MainActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import app.welmerel.webtabs.HomeTabFragment;
import app.welmerel.webtabs.McqTabFragment;
import app.welmerel.webtabs.ViewIds;
import app.welmerel.webtabs.WebTabFragment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * A page on another host, used to check that links off the site leave the tabs for a custom
     * tab.
     */
    static final String OFF_SITE = "https://www.example.org/article";

    static WebView webViewOf(Fragment tab) {
        // Needs the fragment's view to exist already, so tabs must have been created before this
        // is called.
        return tab.getView().findViewById(ViewIds.webViewId);
    }

    /** What Android does when a page in the tab follows a link: asks the tab's WebViewClient; true: the WebView leaves it. */
    static boolean followLink(Fragment tab, String url) {
        WebView webView = webViewOf(tab);
        // Calls the String overload of shouldOverrideUrlLoading, not the one taking a
        // WebResourceRequest.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** A failed request, as Android hands it to onReceivedError: the page itself or one of its images, scripts, icons. */
    static WebResourceRequest failedRequest(boolean mainFrame) {
        return new WebResourceRequest() {
            // The URL is the same for both cases, so the tests tell them apart only by
            // isForMainFrame.
            public Uri getUrl() { return Uri.parse("https://chattisgarh.examprephub.example/logo.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A WebView that notes which load stopLoading() cancels: a real one cancels the load it was last asked for. */
    @Implements(WebView.class)
    public static class StoppingWebView extends ShadowWebView {
        /**
         * Stays null until stopLoading() is called, so a WebView that is never stopped passes the
         * error test's check.
         */
        String cancelledUrl;

        @Implementation
        protected void stopLoading() {
            // Reads the last loaded URL at the moment of the call: if the error page was loaded
            // first and stopped after, this would hold the error page.
            cancelledUrl = getLastLoadedUrl();
        }
    }

    static void assertOpensCustomTab(ShadowActivity main, String url) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next start in order, and no start at all fails with a NullPointerException on the
        // next line.
        Intent started = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void homeBannerFollowsTheSavedPurchaseStateOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the fragments' queued main-thread work finish so the home tab's view exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView banner = tab(controller.get(), HomeTabFragment.class).getView().findViewById(ViewIds.statusTextId);
        assertEquals("BUY PREMIUM ACCESS", banner.getText().toString().trim());

        // (10 * 24 + 1) hours is 241 hours, a little over ten days, so the banner is expected to
        // read 10 days even after the time the test takes.
        controller.get().getSharedPreferences("myuid", Context.MODE_PRIVATE).edit()
                .putBoolean("PurchasedUser", true)
                .putLong("ExpiryDateCGPSC", System.currentTimeMillis() + (10 * 24 + 1) * 3600 * 1000L)
                .putString("ActivePackCGPSC", "3 MONTHS PACK").commit();
        // The same TextView is kept and read again, so the banner must be refreshed in place when
        // the activity resumes.
        controller.pause().resume();
        String purchased = banner.getText().toString();
        assertTrue(purchased, purchased.contains("3 MONTHS PACK") && purchased.contains("PREMIUM USER") && purchased.contains("EXPIRE IN 10 DAYS"));

        // Seconds and hours are cleared but not milliseconds, so the time is today at 00:00:00
        // plus up to 999 ms; adding a day gives the start of tomorrow. With leftover ms m, expiry
        // m - 1000 ms is still before true midnight and m + 1000 ms is after, so the two cases are
        // "today" and "tomorrow".
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.add(Calendar.DATE, 1);
        for (long expiry : new long[] {midnight.getTimeInMillis() - 1000, midnight.getTimeInMillis() + 1000}) {
            controller.get().getSharedPreferences("myuid", Context.MODE_PRIVATE).edit().putLong("ExpiryDateCGPSC", expiry).commit();
            controller.pause().resume();
            assertTrue(banner.getText().toString().contains(expiry < midnight.getTimeInMillis() ? "EXPIRE TODAY" : "EXPIRE TOMORROW"));
        }

        // PurchasedUser is still true from the earlier edit; adding Subscriber must switch the
        // banner to the monthly subscription wording.
        controller.get().getSharedPreferences("myuid", Context.MODE_PRIVATE).edit().putBoolean("Subscriber", true).commit();
        controller.pause().resume();
        String subscriber = banner.getText().toString();
        assertTrue(subscriber, subscriber.contains("MONTHLY") && subscriber.contains("PREMIUM USER") && subscriber.contains("SUBSCRIPTION"));
    }

    @Test
    public void linksOpenCustomTabsOrTheWebPageScreen() throws Exception {
        Activity activity = startLauncher();
        ShadowActivity main = shadowOf(activity);
        main.clearNextStartedActivities(); // the notification permission request

        HomeTabFragment home = tab(activity, HomeTabFragment.class);
        // The returned value is not checked here; only the intent it started is.
        followLink(home, OFF_SITE);
        assertOpensCustomTab(main, OFF_SITE);
        String plainHttp = "http://chattisgarh.examprephub.example/2024/05/polity-mcq.html";
        // Even a page on the site's own host goes to a custom tab when it uses plain http.
        assertTrue("a plain-http page is kept away from the bridge", followLink(home, plainHttp));
        assertOpensCustomTab(main, plainHttp);

        McqTabFragment mcq = tab(activity, McqTabFragment.class);
        String sitePage = "https://chattisgarh.examprephub.example/2024/05/polity-mcq.html";
        // In the MCQ tab the first site page loads inside the tab, so no activity is started.
        followLink(mcq, sitePage);
        assertNull("the first page stays in the tab", main.getNextStartedActivity());
        assertTrue("the tab does not load it too", followLink(mcq, OFF_SITE));
        assertOpensCustomTab(main, OFF_SITE);
        // A second site page from the MCQ tab opens SubActivity instead of loading in the tab.
        assertTrue(followLink(mcq, sitePage));
        Intent page = main.getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(sitePage, page.getStringExtra("mUrl"));
        assertEquals("Exam Prep Hub", page.getStringExtra("mTitle"));
        // Starts the page screen from the very intent the tab sent, so its extras are what the
        // screen reads.
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, page).setup().get();
        assertEquals(sitePage, shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals("Exam Prep Hub", screen.getSupportActionBar().getTitle().toString());
        WebViewClient screenLinks = shadowOf(screen.webView).getWebViewClient();
        // False means the screen's own WebView loads the page.
        assertFalse("site links stay in the page screen", screenLinks.shouldOverrideUrlLoading(screen.webView, sitePage + "?page=2"));
        assertTrue("off-site links leave the bridge", screenLinks.shouldOverrideUrlLoading(screen.webView, OFF_SITE));
        assertOpensCustomTab(shadowOf(screen), OFF_SITE);

        ((ViewPager) activity.findViewById(ViewIds.viewPager)).setCurrentItem(2);
        // Runs the main-thread work queued by the page switch so the third tab's fragment exists
        // before tab() looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        WebTabFragment latest = tab(activity, WebTabFragment.class);
        assertTrue(followLink(latest, OFF_SITE));
        assertOpensCustomTab(main, OFF_SITE);
        followLink(latest, "https://chattisgarh.examprephub.example/2024/05/news.html");
        assertNull(main.getNextStartedActivity());
        // A quiz page on another subdomain of the site opens SubActivity, not a custom tab.
        String quiz = "https://gkquiz.examprephub.example/p/load-question-from-url.html?id=7";
        assertTrue(followLink(latest, quiz));
        Intent quizPage = main.getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), quizPage.getComponent().getClassName());
        assertEquals(quiz, quizPage.getStringExtra("mUrl"));
    }

    @Test
    @Config(shadows = StoppingWebView.class)
    public void aLoadErrorShowsTheBundledErrorPageInEachTab() throws Exception {
        Activity activity = startLauncher();
        ((ViewPager) activity.findViewById(ViewIds.viewPager)).setCurrentItem(2);
        // Showing the third page makes all three tabs' views exist for the loop below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Class<? extends Fragment> tabClass : new Class[] {HomeTabFragment.class, McqTabFragment.class, WebTabFragment.class}) {
            WebView webView = webViewOf(tab(activity, tabClass));
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // The page loaded before any error, to check that a failed image does not replace it.
            String page = shadowOf(webView).getLastLoadedUrl();
            // The error argument is null, so the tabs' handlers are tested without reading it.
            client.onReceivedError(webView, failedRequest(false), null);
            assertEquals(tabClass.getSimpleName() + ": a failed image keeps the page", page, shadowOf(webView).getLastLoadedUrl());
            client.onReceivedError(webView, failedRequest(true), null);
            assertEquals(tabClass.getSimpleName(), "file:///android_asset/index-error.html", shadowOf(webView).getLastLoadedUrl());
            // The error page must not be the load that stopLoading() cancelled, so any stop has to
            // come before the error page is loaded.
            assertNotEquals(tabClass.getSimpleName() + ": the error page is not cancelled",
                    "file:///android_asset/index-error.html", ((StoppingWebView) Shadow.extract(webView)).cancelledUrl);
        }
    }
}
