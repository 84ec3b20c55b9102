/*
 * Turns WebView load failures on the payment page into a stop-and-toast response, built on the
 * page-tracking client declared inside Payment. The older error callback also records the failing
 * address as the current URL, while the API 23 callback reacts to main-frame requests alone.
 */
package app.welmerel.cgpsc;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

class ErrorWebViewClient extends Payment.PaymentWebViewClient {
    final Payment payment;

    ErrorWebViewClient(Payment payment) {
        // The parent is an inner class of Payment, so it has to be constructed through an outer
        // instance.
        payment.super();
        this.payment = payment;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        payment.currentUrl = failingUrl;
        payment.webView.stopLoading();
        Toast.makeText(payment.getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) return;
        payment.webView.stopLoading();
        Toast.makeText(payment.getApplicationContext(), "Please turn on the internet and refresh again", Toast.LENGTH_SHORT).show();
        payment.webView.stopLoading();

    }

}
