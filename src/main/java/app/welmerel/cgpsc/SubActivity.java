/*
 * Opens one web page from the launching intent: "mTitle" becomes the screen title and "mUrl" is
 * loaded into a WebView with JavaScript and DOM storage on. Navigation stays inside the WebView
 * only for https links whose host equals the host of "mUrl". Every other link opens in a Custom
 * Tab. The page can call a JavascriptBridge registered as "AndroidRequestHandler".
 */
package app.welmerel.cgpsc;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import app.welmerel.webtabs.JavascriptBridge;
import app.welmerel.webtabs.LayoutIds;
import app.welmerel.webtabs.ViewIds;

/** Shows the page in the extra "mUrl", titled with the extra "mTitle". */
public class SubActivity extends AppCompatActivity {

    /**
     * Package-visible so tests can read what this WebView loaded.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.webPageLayout);
        setTitle(getIntent().getStringExtra("mTitle"));
        webView = findViewById(ViewIds.webViewId);
        WebSettings settingsWeb = webView.getSettings();
        settingsWeb.setJavaScriptEnabled(true);
        settingsWeb.setDomStorageEnabled(true);
        // links on the page's own site open in this WebView, the others in a Custom Tab, away from the bridge
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri link = Uri.parse(url);
                // Both the scheme and the host must match. An http link to the same host, or a
                // link to a subdomain, still goes out to a Custom Tab.
                if ("https".equals(link.getScheme()) && link.getHost() != null
                        && link.getHost().equals(Uri.parse(getIntent().getStringExtra("mUrl")).getHost())) return false;
                new CustomTabsIntent.Builder().build().launchUrl(SubActivity.this, link);
                // Returning true tells the WebView not to load the link itself.
                return true;
            }
        });
        // The bridge is added before loadUrl, so the page can reach it from its first load.
        webView.addJavascriptInterface(new JavascriptBridge(this, webView), "AndroidRequestHandler");
        webView.loadUrl(getIntent().getStringExtra("mUrl"));
    }
}
