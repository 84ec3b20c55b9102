/*
 * Handles load failures in this tab's WebView. The request-based callback replaces a failed
 * main-frame page with the bundled error page, and the legacy callback only records the failing
 * URL on the owning fragment.
 */
package app.welmerel.webtabs;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

class WebTabErrorClient extends WebTabFragment.WebTabLinkClient {

    final WebTabFragment owner;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.currentUrl = failingUrl;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return;
        owner.webView.stopLoading();
        owner.webView.loadUrl("file:///android_asset/index-error.html");
    }

    WebTabErrorClient(WebTabFragment fragment) {
        fragment.super();
        owner = fragment;
    }
}
