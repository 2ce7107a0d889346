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
        if (Build.VERSION.SDK_INT >= 11) {
            this.webView.getSettings().setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        this.webView.setWebViewClient(new ClickWebViewClient(this, adUnit, clickUrl, activity, zoneId));
        if (clickUrl != null && !clickUrl.equals("")) {
            this.webView.loadUrl(clickUrl);
        }
        this.webView.setWebChromeClient(new ClickWebChromeClient(this));
        LayoutParams webViewParams = new LayoutParams(-1, -1);
        this.webView.setLayoutParams(webViewParams);
        this.webView.requestFocus();
        addView(this.webView);
    }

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
        // 0 = http, 1 = https, 2 = market, 3 = intent, -1 = any other scheme
        int schemeIndex = -1;
        switch (scheme.hashCode()) {
            case -1183762788:
                if (scheme.equals("intent")) {
                    schemeIndex = 3;
                }
                break;
            case -1081306052:
                if (scheme.equals("market")) {
                    schemeIndex = 2;
                }
                break;
            case 3213448:
                if (scheme.equals("http")) {
                    schemeIndex = 0;
                }
                break;
            case 99617003:
                if (scheme.equals("https")) {
                    schemeIndex = 1;
                }
                break;
        }
        switch (schemeIndex) {
            case 0:
            case 1:
                return false;
            case 2:
                return tryOpenUri(uri, activity, zoneId, adUnit);
            case 3:
                return handleIntentScheme(uri, activity, zoneId, adUnit);
            default:
                return handleCustomScheme(uri, activity, zoneId, adUnit);
        }
    }

    private boolean handleIntentScheme(Uri uri, Activity activity, String zoneId, AdUnit adUnit) {
        if (this.webView == null) {
            return false;
        }
        Intent intent = null;
        try {
            intent = Intent.parseUri(uri.toString(), 1);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
            new ErrorReport(e1).withLocation("handleIntentScheme").withDetail(uri.toString()).build().send();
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
        } catch (ActivityNotFoundException e1) {
            DebugLog.log("user doesnt have app installed");
            return false;
        }
    }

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
        } catch (ActivityNotFoundException e1) {
            DebugLog.log("user doesnt have app installed");
            new ErrorReport(e1).withAdUnit(adUnit).withLocation("handleCustomScheme").withDetail(uri.toString()).build().send();
            return false;
        }
    }

    private boolean startView(Uri uri, Activity activity, String zoneId, AdUnit adUnit) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        activity.startActivity(i);
        trackEvent(activity, zoneId, adUnit);
        return true;
    }

    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        DebugLog.log("dispatchKeyEventPreIme(" + event + ")");
        if (event.getAction() != 0 || event.getKeyCode() != 4) {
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
