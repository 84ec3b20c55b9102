/*
 * Builds a web tab: a WebView on a fixed site page with a tagged user agent, a JavaScript bridge
 * and WebTabErrorClient for failures. WebTabLinkClient sends external links to a Custom Tab and
 * opens only the quiz question and answer pages in SubActivity; other site pages load in place.
 */
package app.welmerel.webtabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import app.welmerel.cgpsc.SubActivity;

import java.util.Locale;

public class WebTabFragment extends Fragment {

    WebView webView;
    String currentUrl;
    Intent subActivityIntent;
    int pageLoadCount;
    String userAgentSuffix = "wbcsblog/7.0 (Android, Tablet1)";

    /**
     * Sets up the WebView the same way as the other tabs but with this tab's layout and page. The
     * client is installed before the first load, so it also covers that page's links.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.webTabLayout, container, false);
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
        webView.setWebViewClient(new WebTabErrorClient(this));
        // Enter URL
        String WEB_BLOG_URL = "https://chattisgarh.examprephub.example/p/tab-five-latest-tab-webview.html?m=1";
        webView.loadUrl(WEB_BLOG_URL);
        // exposes the bridge to the page's scripts
        webView.addJavascriptInterface(new JavascriptBridge(rootView.getContext(), webView), "AndroidRequestHandler");
        return rootView;
    }

    /**
     * Uses the same https and domain-or-subdomain test as the other tab fragments.
     */
    private static boolean isSiteUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || !"https".equals(Uri.parse(url).getScheme())) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("examprephub.example") || host.endsWith(".examprephub.example");
    }

    public abstract class WebTabLinkClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            // Off-site URLs go to a Custom Tab unless they contain the marker string, in which
            // case they fall through and load here.
            if (!isSiteUrl(url) && !url.contains("808b1a44c9e3df6c1b51ebfb7dae6686")) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                webView.stopLoading();
                return true;
            } else {
                currentUrl = url;
                // This is a plain substring test, so the paths match anywhere in the URL,
                // including the query string. A match stops the inline load and passes the URL
                // with a fixed title to SubActivity as mUrl and mTitle.
                if (url.contains("gkquiz.examprephub.example/p/load-question-from-url.html")
                        || url.contains("gkquiz.examprephub.example/p/write-answer.html")) {
                    webView.stopLoading();
                    pageLoadCount = 0;
                    subActivityIntent.putExtra("mUrl", currentUrl);
                    subActivityIntent.putExtra("mTitle", "Exam Prep Hub");
                    startActivity(subActivityIntent);
                    return true;
                }
            }

            // Returning false lets the WebView load site pages and marker URLs itself.
            return false;
        }
    }
}
