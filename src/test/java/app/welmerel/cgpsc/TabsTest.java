package app.welmerel.cgpsc;

import static app.welmerel.cgpsc.MainActivityTest.startLauncher;
import static app.welmerel.cgpsc.MainActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import app.welmerel.webtabs.HomeTabFragment;
import app.welmerel.webtabs.McqTabFragment;
import app.welmerel.webtabs.ViewIds;
import app.welmerel.webtabs.WebTabFragment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    static final String OFF_SITE = "https://www.example.org/article";

    static WebView webViewOf(Fragment tab) {
        return (WebView) tab.getView().findViewById(ViewIds.webViewId);
    }

    /** What Android does when a page in the tab follows a link: asks the tab's WebViewClient. */
    static void followLink(Fragment tab, String url) {
        WebView webView = webViewOf(tab);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    static void assertOpensCustomTab(ShadowActivity main, String url) {
        Intent started = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void homeBannerFollowsTheSavedPurchaseStateOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView banner = (TextView) tab(controller.get(), HomeTabFragment.class).getView().findViewById(ViewIds.statusTextId);
        assertEquals("BUY PREMIUM ACCESS", banner.getText().toString().trim());

        controller.get().getSharedPreferences("myuid", Context.MODE_PRIVATE).edit()
                .putBoolean("PurchasedUser", true)
                .putLong("ExpiryDateCGPSC", System.currentTimeMillis() + (10 * 24 + 1) * 3600 * 1000L)
                .putString("ActivePackCGPSC", "3 MONTHS PACK").commit();
        controller.pause().resume();
        String purchased = banner.getText().toString();
        assertTrue(purchased, purchased.contains("3 MONTHS PACK") && purchased.contains("PREMIUM USER") && purchased.contains("EXPIRE IN 10 DAYS"));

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

        followLink(tab(activity, HomeTabFragment.class), OFF_SITE);
        assertOpensCustomTab(main, OFF_SITE);

        McqTabFragment mcq = tab(activity, McqTabFragment.class);
        String sitePage = "https://chattisgarh.examprephub.example/2024/05/polity-mcq.html";
        followLink(mcq, sitePage);
        assertNull("the first page stays in the tab", main.getNextStartedActivity());
        followLink(mcq, OFF_SITE);
        assertOpensCustomTab(main, OFF_SITE);
        followLink(mcq, sitePage);
        Intent page = main.getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(sitePage, page.getStringExtra("mUrl"));
        assertEquals("Exam Prep Hub", page.getStringExtra("mTitle"));
        SubActivity screen = Robolectric.buildActivity(SubActivity.class, page).setup().get();
        assertEquals(sitePage, shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals("Exam Prep Hub", screen.getSupportActionBar().getTitle().toString());
        assertFalse("links stay in the page screen", shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, OFF_SITE));

        ((ViewPager) activity.findViewById(ViewIds.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        WebTabFragment latest = tab(activity, WebTabFragment.class);
        followLink(latest, OFF_SITE);
        assertOpensCustomTab(main, OFF_SITE);
        followLink(latest, "https://chattisgarh.examprephub.example/2024/05/news.html");
        assertNull(main.getNextStartedActivity());
        String quiz = "https://gkquiz.examprephub.example/p/load-question-from-url.html?id=7";
        followLink(latest, quiz);
        Intent quizPage = main.getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), quizPage.getComponent().getClassName());
        assertEquals(quiz, quizPage.getStringExtra("mUrl"));
    }

    @Test
    public void aLoadErrorShowsTheBundledErrorPageInEachTab() throws Exception {
        Activity activity = startLauncher();
        ((ViewPager) activity.findViewById(ViewIds.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Class<? extends Fragment> tabClass : new Class[] {HomeTabFragment.class, McqTabFragment.class, WebTabFragment.class}) {
            WebView webView = webViewOf(tab(activity, tabClass));
            WebViewClient client = shadowOf(webView).getWebViewClient();
            client.onReceivedError(webView, null, null);
            assertEquals(tabClass.getSimpleName(), "file:///android_asset/index-error.html", shadowOf(webView).getLastLoadedUrl());
        }
    }
}
