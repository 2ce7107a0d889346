/*
 * WebViewClient for the click overlay that routes URL loads through ClickOverlayView.handleUrl and
 * closes the overlay on load failures. onPageStarted also runs handleUrl and stops loading when it
 * returns true. This way even a page begun by loadUrl, which does not pass through
 * shouldOverrideUrlLoading, is checked. Every error is reported, but only the main-frame errors of
 * the newer callbacks close the overlay, and SSL errors always cancel the load.
 */
package rm.com.android.sdk.banner.click;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.cache.ErrorReport;

class ClickWebViewClient extends WebViewClient {
    final ClickOverlayView owner;
    final AdUnit unit;
    final String url;
    final Activity activity;
    final String placementId;

    ClickWebViewClient(ClickOverlayView clickOverlayView, AdUnit unit, String url, Activity activity, String placementId) {
        this.owner = clickOverlayView;
        this.unit = unit;
        this.url = url;
        this.activity = activity;
        this.placementId = placementId;
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // A true result means an app or fallback took the URL, so the WebView stops loading it.
        if (shouldOverrideUrlLoading(webView, url)) {
            webView.stopLoading();
        }
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * This older callback has no main-frame flag, so every error it receives closes the overlay.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.owner.close();
        new ErrorReport(new Exception()).withLocation("onReceivedError: " + errorCode).withDetail(failingUrl).build().send();
    }

    /**
     * Only main-frame failures close the overlay, so a failed image or script leaves the page
     * open, though it is still reported.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        if (request.isForMainFrame()) {
            this.owner.close();
        }
        new ErrorReport(new Exception()).withLocation("onReceivedError: " + error).withDetail(webView.getUrl()).build().send();
    }

    /**
     * Follows the same main-frame rule for HTTP error statuses. The report carries the original
     * click URL rather than the failing request's URL.
     */
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            this.owner.close();
        }
        new ErrorReport(new Exception()).withAdUnit(this.unit).withLocation("ClickWebView onReceivedHttpError: " + errorResponse).withDetail(this.url).build().send();
    }

    /**
     * The load is always cancelled. The index copies primary error codes 0 to 3 and stays -1
     * otherwise; for example, code 3 yields "onReceivedSslError:3 " followed by the error text.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        int index = -1;
        switch (error.getPrimaryError()) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 3;
                break;
            default:
                break;
        }
        handler.cancel();
        new ErrorReport(new Exception()).withLocation("onReceivedSslError:" + index + " " + error).withDetail(view.getUrl()).build().send();
    }

    /**
     * Returns handleUrl's result; true stops the WebView from loading the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.owner.handleUrl(url, this.activity, this.placementId, this.unit);
    }
}
