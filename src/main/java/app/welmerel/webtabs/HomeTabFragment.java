/*
 * Builds the home tab: a WebView that loads the site's home page with a tagged user agent and a
 * JavaScript bridge, plus a status banner that shows the user's premium state. onCreateView runs
 * before onResume and sets statusText and webView, which onResume then relies on to redraw the
 * banner. The banner reads the "myuid" preferences, which SubscriptionTransaction also writes.
 * HomeLinkClient routes navigation, its subclass HomeErrorClient handles failures, and both write
 * back into currentUrl and pageLoadCount.
 */
package app.welmerel.webtabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import app.welmerel.cgpsc.MainActivity;
import app.welmerel.cgpsc.SubActivity;

import com.google.firebase.Timestamp;

import java.util.Calendar;
import java.util.Locale;

public class HomeTabFragment extends Fragment {

    View rootView;
    TextView statusText;
    WebView webView;
    String currentUrl;
    Intent subActivityIntent;
    int pageLoadCount;
    boolean hasAccess;
    String userAgentSuffix = "wbcsmcqappslidemain1.0";

    /**
     * Redraws statusText from the "myuid" preferences. Subscribers get the monthly banner.
     * Everyone else first gets a buy prompt, which a recorded purchase replaces with the pack name
     * and the time left. The current time comes from a Firestore Timestamp, and the expiry is the
     * epoch-millisecond value stored under ExpiryDateCGPSC.
     */
    public void refreshPremiumBanner() {
        final Timestamp currentTime = Timestamp.now();
        long currentTimeInMillis = currentTime.toDate().getTime();
        SharedPreferences sharedPref = getContext().getSharedPreferences("myuid", Context.MODE_PRIVATE);
        Boolean isSubscriber = sharedPref.getBoolean("Subscriber",false);
        Boolean isPurchasedUser = sharedPref.getBoolean("PurchasedUser",false);
        String activePack = sharedPref.getString("ActivePackCGPSC","");
        // A subscriber flag wins over any purchased pack, because PurchasedUser is only checked
        // when Subscriber is false.
        if (isSubscriber){
            statusText.setText(Html.fromHtml("<sub><small><small><small>MONTHLY</small></small></small></sub><b><big><span> </span> PREMIUM USER </big></b><sup><sup><sup><small><small><small>SUBSCRIPTION</small></small></small></sup></sup></sup>"));
            statusText.setBackgroundColor(Color.parseColor("#4b212e"));
            statusText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            // The buy prompt is set first as the default and stays only if no purchase is
            // recorded.
            statusText.setText(Html.fromHtml("<small><b>BUY PREMIUM ACCESS</b><small>"));
            statusText.setBackgroundColor(Color.parseColor("yellow"));
            statusText.setTextColor(Color.parseColor("#000000"));
            if (isPurchasedUser){
                long cgpscExpiryDateInMillis = sharedPref.getLong("ExpiryDateCGPSC",0);
                // Whole days left, truncated toward zero by integer division: an expiry 30 hours
                // ahead gives 108,000,000 / 86,400,000 = 1, and one 10 hours ahead gives 0.
                long difference = (cgpscExpiryDateInMillis - currentTimeInMillis)/(1000*60*60*24);
                Calendar mcurrentDate = Calendar.getInstance();
                mcurrentDate.setTimeInMillis(currentTimeInMillis);
                int currentYear = mcurrentDate.get(Calendar.YEAR);
                int currentMonth = mcurrentDate.get(Calendar.MONTH);
                int currentDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                int currentHour = mcurrentDate.get(Calendar.HOUR_OF_DAY);
                Calendar mexpiryDate = Calendar.getInstance();
                mexpiryDate.setTimeInMillis(cgpscExpiryDateInMillis);
                int expiryYear = mexpiryDate.get(Calendar.YEAR);
                int expiryMonth = mexpiryDate.get(Calendar.MONTH);
                int expiryDay = mexpiryDate.get(Calendar.DAY_OF_MONTH);
                int expiryHour = mexpiryDate.get(Calendar.HOUR_OF_DAY);
                String dateString = expiryDay+"";
                if (expiryDay <10){
                    dateString = "0"+expiryDay;
                }

                // With less than a full day left, the calendar day picks the label: an expiry
                // later on the same local date reads today, while one just past midnight reads
                // tomorrow.
                if (difference == 0){
                    if (expiryDay == currentDay) statusText.setText(Html.fromHtml("<sub><small><small><small>" + activePack + "</small></small></small></sub> <big><b><span> </span>PREMIUM USER</b></big><sup><sup><sup><small><small><small> EXPIRE TODAY </small></small></small></sup></sup></sup>"));
                    else statusText.setText(Html.fromHtml("<sub><small><small><small>" + activePack + "</small></small></small></sub> <big><b><span> </span>PREMIUM USER</b></big><sup><sup><sup><small><small><small> EXPIRE TOMORROW</small></small></small></sup></sup></sup>"));
                    statusText.setBackgroundColor(Color.parseColor("#4b212e"));
                    statusText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    statusText.setText(Html.fromHtml("<sub><small><small><small>" + activePack + "</small></small></small></sub> <big><b><span> </span>PREMIUM USER</b></big><sup><sup><sup><small><small><small> EXPIRE IN " + difference + " DAYS </small></small></small></sup></sup></sup>"));
                    statusText.setBackgroundColor(Color.parseColor("#4b212e"));
                    statusText.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    /**
     * Inflates the home layout and turns on JavaScript, DOM storage and file access. It tags the
     * user agent, installs the error-aware client, then loads the home page and attaches the
     * bridge. pageLoadCount restarts at 0 each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = new MainActivity();
        hasAccess = mainActivity.isNetworkAvailable();
        rootView = inflater.inflate(LayoutIds.homeTabLayout, container, false);
        statusText = rootView.findViewById(ViewIds.statusTextId);
        subActivityIntent = new Intent(getActivity(), SubActivity.class);
        pageLoadCount = 0;

        webView = rootView.findViewById(ViewIds.webViewId);
        WebSettings settingsWeb = webView.getSettings();
        settingsWeb.setJavaScriptEnabled(true);
        settingsWeb.setDomStorageEnabled(true);
        settingsWeb.setAllowFileAccess(true);
        String webSetting = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(webSetting + "; " + userAgentSuffix);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The client is installed before loadUrl, so failures and link clicks on the first page
        // already go through HomeErrorClient.
        webView.setWebViewClient(new HomeErrorClient(this));

        // Enter URL
        String WEB_HOME_URL = "https://chattisgarh.examprephub.example/p/tab-one-home-webview.html?m=1";
        webView.loadUrl(WEB_HOME_URL);
        // exposes the bridge to the page's scripts
        webView.addJavascriptInterface(new JavascriptBridge(rootView.getContext(), webView), "AndroidRequestHandler");
        return rootView;
    }

    /**
     * Accepts only https URLs whose host, after lowercasing with Locale.ROOT, is the site domain
     * itself or ends in a dot followed by it. A host that only shares the final letters without
     * that dot, a plain http link, or a URL with no host such as mailto returns false.
     */
    private static boolean isSiteUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || !"https".equals(Uri.parse(url).getScheme())) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("examprephub.example") || host.endsWith(".examprephub.example");
    }

    /**
     * This class is abstract and non-static, so each concrete client belongs to one fragment and
     * updates that fragment's currentUrl, pageLoadCount and webView directly.
     */
    public abstract class HomeLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            pageLoadCount++;
            // Links leaving the site open in a Custom Tab, and returning true stops the WebView
            // from loading them itself. Site links return false and load in place.
            if (!isSiteUrl(url)) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                webView.stopLoading();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onResume() {
        // Redraws the banner on every resume, so preference changes made elsewhere show when the
        // tab comes back to the foreground.
        super.onResume();
        refreshPremiumBanner();
    }
}
