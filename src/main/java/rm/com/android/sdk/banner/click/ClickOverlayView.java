/*
 * Full-screen layout that hosts a WebView showing a click URL; it closes itself on back press or
 * on load errors. ClickWebViewClient routes URLs to handleUrl. http and https stay in the WebView,
 * while market, intent and other schemes go to external apps through VIEW intents. When no app can
 * take them, the WebView loads a store page or the browser_fallback_url instead. close notifies
 * the callback, detaches the layout and destroys the WebView. After that webView is null, so the
 * scheme handlers return early or do nothing.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.cache.DebugLog;
import rm.com.android.sdk.cache.ErrorReport;

public class ClickOverlayView extends RelativeLayout {
    private final int overlayId = 1234;
    private CloseCallback closeCallback;
    private WebView webView;

    public interface CloseCallback {
        void onClose();
    }

    /**
     * JavaScript and DOM storage are on, while file, content, form-data and password saving are
     * off. The version checks apply the file and content settings only on API levels that provide
     * them.
     */
    public ClickOverlayView(Activity activity, String zoneId, String clickUrl, CloseCallback callback, AdUnit adUnit) {
        super(activity);
        this.closeCallback = callback;
        this.webView = new WebView(activity);
        this.webView.setScrollContainer(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webView.getSettings().setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // The client is installed before loadUrl, so the first page start already passes through
        // handleUrl. A null or empty URL leaves the WebView blank.
        this.webView.setWebViewClient(new ClickWebViewClient(this, adUnit, clickUrl, activity, zoneId));
        if (clickUrl != null && !clickUrl.equals("")) {
            this.webView.loadUrl(clickUrl);
        }
        this.webView.setWebChromeClient(new ClickWebChromeClient(this));
        this.webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.webView.requestFocus();
        addView(this.webView);
    }

    /**
     * The callback runs first, then the layout leaves its parent, then the WebView is torn down.
     * Loading about:blank before destroy stops the current page. Nulling the field makes later
     * handler calls skip their work.
     */
    final void close() {
        if (this.closeCallback != null) {
            this.closeCallback.onClose();
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (this.webView != null) {
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.loadUrl("about:blank");
            this.webView.freeMemory();
            this.webView.onPause();
            this.webView.destroy();
            this.webView = null;
        }
    }

    private void openPlayStore(Activity activity, String packageName, String queryString, AdUnit adUnit, String zoneId) {
        if (this.webView != null) {
            this.webView.loadUrl("http://play.google.com/store/apps/details?id=" + packageName + "&" + queryString);
            trackEvent(activity, zoneId, adUnit);
        }
    }

    private void trackEvent(Activity activity, String zoneId, AdUnit adUnit) {
    }

    /**
     * Always returns true, so the WebView never loads the market URI itself. When no app takes the
     * URI, the store web page is loaded in the WebView instead.
     */
    private boolean tryOpenUri(Uri uri, Activity activity, String zoneId, AdUnit adUnit) {
        if (!launchExternal(uri, activity, zoneId, adUnit) && this.webView != null) {
            DebugLog.log("user doesnt have market installed");
            this.webView.loadUrl(ClickHandler.buildPlayStoreUrl(uri));
            trackEvent(activity, zoneId, adUnit);
        }
        return true;
    }

    boolean handleUrl(String clickUrl, Activity activity, String zoneId, AdUnit adUnit) {
        Uri uri = Uri.parse(clickUrl);
        String scheme = uri.getScheme();
        switch (scheme) {
            case "http":
            case "https":
                return false;
            case "market":
                return tryOpenUri(uri, activity, zoneId, adUnit);
            case "intent":
                return handleIntentScheme(uri, activity, zoneId, adUnit);
            default:
                return handleCustomScheme(uri, activity, zoneId, adUnit);
        }
    }

    /**
     * Tries the fallbacks in order. First the intent's data URI is launched in an app. If that
     * fails, browser_fallback_url is loaded in the WebView, and after that the package's store
     * page. With none available it returns false, and the WebView loads the URL itself. A parse
     * failure is reported and also returns false.
     */
    private boolean handleIntentScheme(Uri uri, Activity activity, String zoneId, AdUnit adUnit) {
        if (this.webView == null) {
            return false;
        }
        Intent intent = null;
        try {
            intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("handleIntentScheme").withDetail(uri.toString()).build().send();
        }
        if (intent == null) {
            return false;
        }
        String scheme = intent.getScheme();
        String data = intent.getDataString();
        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
        String packageName = intent.getPackage();
        if (scheme != null && data != null && launchExternal(Uri.parse(data), activity, zoneId, adUnit)) {
            return true;
        }
        if (fallbackUrl != null) {
            this.webView.loadUrl(fallbackUrl);
            trackEvent(activity, zoneId, adUnit);
            return true;
        } else if (packageName == null) {
            return false;
        } else {
            openPlayStore(activity, packageName, data == null ? null : Uri.parse(data).getQuery(), adUnit, zoneId);
            return true;
        }
    }

    /**
     * On success the WebView is removed from this layout, while the overlay itself stays attached.
     * Returns false when there is no WebView or no app for the URI, which lets callers fall back.
     */
    private boolean launchExternal(Uri uri, Activity activity, String zoneId, AdUnit adUnit) {
        try {
            if (this.webView == null) {
                return false;
            }
            startView(uri, activity, zoneId, adUnit);
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            DebugLog.log("user doesnt have app installed");
            return false;
        }
    }

    /**
     * Works like launchExternal, but also reports the missing app. A false result leaves the URL
     * to the WebView.
     */
    private boolean handleCustomScheme(Uri uri, Activity activity, String zoneId, AdUnit adUnit) {
        try {
            if (this.webView == null) {
                return false;
            }
            startView(uri, activity, zoneId, adUnit);
            ViewGroup parent = (ViewGroup) this.webView.getParent();
            if (parent != null) {
                parent.removeView(this.webView);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            DebugLog.log("user doesnt have app installed");
            new ErrorReport(e).withAdUnit(adUnit).withLocation("handleCustomScheme").withDetail(uri.toString()).build().send();
            return false;
        }
    }

    /**
     * An ActivityNotFoundException from startActivity propagates to the callers, which use it to
     * pick a fallback.
     */
    private boolean startView(Uri uri, Activity activity, String zoneId, AdUnit adUnit) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
        trackEvent(activity, zoneId, adUnit);
        return true;
    }

    /**
     * Handled before the IME sees the key. Back first steps through WebView history and closes the
     * overlay only when no history remains. Returning true consumes the key, so the activity does
     * not also handle back. Other keys and back key-ups get the default dispatch.
     */
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        DebugLog.log("dispatchKeyEventPreIme(" + event + ")");
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEventPreIme(event);
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            close();
        }
        return true;
    }
}
