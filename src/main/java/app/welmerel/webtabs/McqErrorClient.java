/*
 * Handles load failures in the MCQ tab's WebView by showing the bundled error page, while link
 * routing comes from the inherited McqLinkClient. The request-based callback skips subframe
 * failures, and the legacy one also records the failing URL on the owning fragment.
 */
package app.welmerel.webtabs;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

class McqErrorClient extends McqTabFragment.McqLinkClient {

    final McqTabFragment owner;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.currentUrl = failingUrl;
        owner.webView.loadUrl("file:///android_asset/index-error.html");
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return;
        owner.webView.stopLoading();
        owner.webView.loadUrl("file:///android_asset/index-error.html");
    }

    McqErrorClient(McqTabFragment fragment) {
        fragment.super();
        owner = fragment;
    }
}
