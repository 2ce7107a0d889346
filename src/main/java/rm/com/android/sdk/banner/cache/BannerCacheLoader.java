/*
 * Fetches a banner ad for a zone, parses and stores it, then reports the outcome to an optional
 * listener. cacheBanner runs the fetch and the parse in order and turns any failure into a cause
 * string. notifyResult then decides success by whether the ad cache holds an ad for the zone after
 * an expiry check, not by whether an exception was thrown. Listener callbacks are posted to the
 * main looper, so they reach the UI thread whichever thread calls cacheBanner.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.service.AdCacheHelper;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.cache.AdLog;
import rm.com.android.sdk.cache.AdRegistry;
import rm.com.android.sdk.cache.TimingStage;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class BannerCacheLoader {
    private final String cachingMessage = "Caching Banner ad...";
    private final String failureMessage = "Caching Banner failed for unkown reason";

    /**
     * checkExpiry runs first so that an expired entry does not count as success. A cached ad wins
     * even when failureCause is set. On failure the cause may be null when nothing threw but the
     * cache is still empty.
     */
    private void notifyResult(String zoneId, String failureCause, RmListener.Cache listener) {
        AdCacheHelper.checkExpiry(zoneId);
        if (AdCacheManager.getInstance().hasAd(zoneId)) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new CacheSuccessNotifier(this, listener));
                // The T3 timing is recorded only when a listener was given.
                AdRegistry.record(AdUnit.BANNER, zoneId, TimingStage.T3, System.currentTimeMillis());
            }
            AdLog.info("Banner successfully cached");
        } else {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRmAdNotReceived(failureCause);
                    }
                });
            }
            AdLog.error(failureCause);
        }
    }

    /**
     * No exception escapes. A CacheException becomes its toString text, and any other exception is
     * reported and replaced by the generic message. notifyResult then runs in every case.
     */
    public void cacheBanner(Context context, String zoneId, RmListener.Cache listener) {
        String failureCause = null;
        AdLog.info(cachingMessage);
        try {
            String response = new BodyFetcher().fetchBody(context, AdUnit.BANNER, zoneId);
            new ResponseParser(context).parseAndStore(response, zoneId, listener);
        } catch (CacheException e) {
            failureCause = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport(e).withAdUnit(AdUnit.BANNER).withLocation("cache").withPlacementId(zoneId).build().send();
            failureCause = failureMessage;
        }
        notifyResult(zoneId, failureCause, listener);
    }
}
