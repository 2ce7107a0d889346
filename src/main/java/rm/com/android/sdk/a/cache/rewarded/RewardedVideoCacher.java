/*
 * Caches a rewarded video for one placement through the same fetch, parse and store pipeline as
 * native ads, catching every exception into an error string. It then tells the listener on the
 * main thread. Success depends only on whether AdCacheManager holds a rewarded video for the
 * placement after the expiry check. So an entry cached earlier still yields onRmAdReceived when
 * this fetch fails.
 */
package rm.com.android.sdk.a.cache.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.service.AdCacheHelper;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.cache.AdLog;
import rm.com.android.sdk.cache.AdRegistry;
import rm.com.android.sdk.cache.TimingStage;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class RewardedVideoCacher {
    private final String cachingMessage = "Caching RewardedVideo ad...";
    private final String failureMessage = "Caching RewardedVideo failed for unkown reason";

    public RewardedVideoCacher() {}

    public void cacheAd(Context context, String placementId, RmListener.Cache fullscreenAdCacheListener) {
        AdLog.info(cachingMessage);
        String error = null;

        try {
            String fetchResponse = new RewardedFetcher().fetchResponse(context, Rm.AdUnit.REWARDED_VIDEO, placementId);
            // The listener is passed to the parser, but it is notified only in handleCacheResult.
            new RewardedResponseParser(context).processResponse(fetchResponse, placementId, fullscreenAdCacheListener);
        } catch (CacheException e) {
            // Expected failures from fetching and parsing arrive as CacheException; toString keeps
            // the class name with the message.
            error = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Unexpected exceptions are reported remotely with location "cache" and replaced by
            // the generic failureMessage.
            new ErrorReport(e).withAdUnit(Rm.AdUnit.REWARDED_VIDEO).withLocation("cache").withPlacementId(placementId).build().send();
            error = failureMessage;
        }

        handleCacheResult(placementId, error, fullscreenAdCacheListener);
    }

    private void handleCacheResult(String placementId,
                                   String error,
                                   RmListener.Cache fullscreenAdCacheListener) {

        // Runs first, so the presence check below sees the cache as it stands after expiry
        // handling.
        AdCacheHelper.checkExpiry(placementId);

        if (AdCacheManager.getInstance().hasRewardedVideo(placementId)) {
            if (fullscreenAdCacheListener != null) {
                // The listener is notified on the main thread
                new Handler(Looper.getMainLooper()).post(new RewardedCacheNotifier(this, fullscreenAdCacheListener));
                // T3 is recorded right after posting, before the listener runs, and only when a
                // listener exists.
                AdRegistry.record(Rm.AdUnit.REWARDED_VIDEO, placementId, TimingStage.T3, System.currentTimeMillis());
            }

            AdLog.info("RewardedVideo successfully cached");
        } else {
            if (fullscreenAdCacheListener != null) {
                // The listener is notified on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // error may be null when nothing threw but no rewarded video is cached.
                        fullscreenAdCacheListener.onRmAdNotReceived(error);
                    }
                });
            }

            AdLog.error(error);
        }
    }
}
