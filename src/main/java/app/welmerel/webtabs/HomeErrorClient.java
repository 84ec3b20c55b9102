/*
 * Reacts to load failures in the home tab's WebView by stopping the load and switching the view to
 * cache-first loading. Only main-frame failures reported with a request also replace the page with
 * the bundled error page.
 */
package app.welmerel.webtabs;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

class HomeErrorClient extends HomeTabFragment.HomeLinkClient {

    final HomeTabFragment owner;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.currentUrl = failingUrl;
        owner.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        owner.webView.stopLoading();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures, such as a broken image or script, are ignored so they do not
        // replace the whole page.
        if (!request.isForMainFrame()) return;
        owner.webView.stopLoading();
        owner.webView.loadUrl("file:///android_asset/index-error.html");
        owner.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    HomeErrorClient(HomeTabFragment fragment) {
        // The qualified super call binds the inherited inner class to this fragment, whose
        // currentUrl, pageLoadCount and webView the inherited link logic updates.
        fragment.super();
        owner = fragment;
    }
}
