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
        owner.webView.loadUrl("file:///android_asset/index-error.html");
        owner.webView.stopLoading();
    }

    WebTabErrorClient(WebTabFragment fragment) {
        fragment.super();
        owner = fragment;
    }
}
