/*
 * Handles a banner click. click records timing stage T7 and starts a background thread running
 * ClickUrlTask, which asks the server for the click URL and calls back into
 * handleClickWithCallback. The open mode given at construction decides what happens next. The URL
 * is either opened with an external VIEW intent, or shown in a full-screen ClickOverlayView added
 * to the host activity on the main thread. hostActivity is package-visible because OverlayAddTask
 * reads it.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.banner.click.ClickOverlayView.CloseCallback;
import rm.com.android.sdk.cache.AdRegistry;
import rm.com.android.sdk.cache.TimingStage;
import rm.com.android.sdk.cache.ErrorReport;

public class ClickHandler {
    Activity hostActivity;
    private String openMode;

    private ClickHandler() {
    }

    /**
     * An openMode of "webview" selects the overlay. Any other value, including null, opens the URL
     * externally.
     */
    public ClickHandler(Activity activity, String openMode) {
        this.hostActivity = activity;
        this.openMode = openMode;
    }

    static String buildPlayStoreUrl(Uri uri) {
        return "http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery();
    }

    private void onUrlOpened(Activity activity, String zoneId, AdUnit adUnit, String fetchId) {
    }

    /**
     * An interstitial host is finished before the intent starts. When no app handles the URL, the
     * failure is reported and the store page built from the same URI is opened instead. An
     * ActivityNotFoundException from that second attempt is not caught here.
     */
    private void openUrl(Activity activity, String url, AdUnit adUnit, String zoneId, String fetchId) {
        if (activity instanceof RmInterstitial) {
            activity.finish();
        }
        Uri uri = Uri.parse(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
            onUrlOpened(activity, zoneId, adUnit, fetchId);
        } catch (ActivityNotFoundException e) {
            new ErrorReport(e).withLocation("openUrlOnBrowser").withDetail(buildPlayStoreUrl(uri)).build().send();
            Uri playStoreUri = Uri.parse(buildPlayStoreUrl(uri));
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(playStoreUri);
            activity.startActivity(storeIntent);
            onUrlOpened(activity, zoneId, adUnit, fetchId);
        }
    }

    private void resolveClickUrl(Context context, AdUnit adUnit, String zoneId, String fetchId, CloseCallback closeCallback) {
        new Thread(new ClickUrlTask(this, context, adUnit, zoneId, fetchId, closeCallback)).start();
    }

    private void showOverlay(String clickUrl, String zoneId, CloseCallback closeCallback, AdUnit adUnit) {
        new Handler(Looper.getMainLooper()).post(new OverlayAddTask(this, zoneId, clickUrl, closeCallback, adUnit));
    }

    public void handleClick(Activity activity, String clickUrl, String zoneId, AdUnit adUnit, String fetchId) {
        handleClickWithCallback(activity, clickUrl, zoneId, null, adUnit, fetchId);
    }

    /**
     * Called from ClickUrlTask's worker thread. openUrl starts the intent on that thread, while
     * showOverlay posts to the main looper so the overlay view is created on the UI thread.
     */
    public void handleClickWithCallback(Activity activity, String clickUrl, String zoneId, CloseCallback closeCallback, AdUnit adUnit, String fetchId) {
        if (this.openMode == null || !this.openMode.equals("webview")) {
            openUrl(activity, clickUrl, adUnit, zoneId, fetchId);
        } else {
            showOverlay(clickUrl, zoneId, closeCallback, adUnit);
        }
    }

    public void click(AdUnit adUnit, String zoneId, String fetchId) {
        click(adUnit, zoneId, fetchId, null);
    }

    /**
     * The close callback reaches the overlay only in webview mode; an external open ignores it.
     */
    public void click(AdUnit adUnit, String zoneId, String fetchId, CloseCallback closeCallback) {
        AdRegistry.record(adUnit, zoneId, TimingStage.T7, System.currentTimeMillis());
        resolveClickUrl(this.hostActivity, adUnit, zoneId, fetchId, closeCallback);
    }
}
