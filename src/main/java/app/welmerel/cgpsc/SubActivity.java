package app.welmerel.cgpsc;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.welmerel.webtabs.JavascriptBridge;
import app.welmerel.webtabs.LayoutIds;
import app.welmerel.webtabs.ViewIds;

/** Shows the page in the extra "mUrl", titled with the extra "mTitle". */
public class SubActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.webPageLayout);
        setTitle(getIntent().getStringExtra("mTitle"));
        webView = (WebView) findViewById(ViewIds.webViewId);
        WebSettings settingsWeb = webView.getSettings();
        settingsWeb.setJavaScriptEnabled(true);
        settingsWeb.setDomStorageEnabled(true);
        // links open in this WebView
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavascriptBridge(this, webView), "AndroidRequestHandler");
        webView.loadUrl(getIntent().getStringExtra("mUrl"));
    }
}
