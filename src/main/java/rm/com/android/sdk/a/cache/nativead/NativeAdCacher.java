/*
 * Fetches a native ad for one placement, parses and stores it, then tells the caller's listener on
 * the main thread whether an ad of the requested kind is now cached. cacheAd runs NativeFetcher
 * and then NativeResponseParser on the calling thread. Any exception from either is caught and
 * turned into an error string, so nothing propagates to the caller. handleCacheResult decides
 * success from what AdCacheManager holds after the expiry check, not from whether an exception
 * occurred. An ad already cached for the placement can therefore still produce onRmAdReceived
 * after a failed fetch.
 */
package rm.com.android.sdk.a.cache.nativead;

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

public class NativeAdCacher {

    private final String cachingMessage = "Caching Native ad...";
    private final String failureMessage = "Caching Native failed for unknown reason";

    public NativeAdCacher() {
    }

    public void cacheAd(Context context,
                        Rm.Native nativeType,
                        String placementId,
                        Integer width,
                        Integer height,
                        RmListener.Cache adCacheListener) {

        AdLog.info(cachingMessage);

        // Stays null when neither step throws; if the cache check below still finds nothing, the
        // listener and the log receive that null.
        String error = null;

        try {
            String fetchResponse = new NativeFetcher().fetchResponse(context,
                    nativeType,
                    Rm.AdUnit.NATIVE,
                    placementId,
                    width,
                    height);
            new NativeResponseParser(context).processResponse(fetchResponse,
                    placementId,
                    adCacheListener);
        } catch (CacheException e) {
            // CacheException carries the expected failure reasons from the fetcher and parser;
            // toString prefixes the message with the exception's class name.
            error = e.toString();
        } catch (Exception e) {
            // Any other exception is reported remotely with location "cache" and replaced by the
            // generic failureMessage.
            e.printStackTrace();
            new ErrorReport(e)
                    .withAdUnit(Rm.AdUnit.NATIVE)
                    .withLocation("cache")
                    .withPlacementId(placementId)
                    .build()
                    .send();
            error = failureMessage;
        }

        // Runs on both the success and failure paths, so the listener is always notified when one
        // is given.
        handleCacheResult(nativeType, placementId, error, adCacheListener);
    }

    private void handleCacheResult(Rm.Native nativeType,
                                   String placementId,
                                   String error,
                                   RmListener.Cache adCacheListener) {

        // Expiry is checked only for the two known native types; any other value skips it and
        // leaves hasCachedAd false.
        if (Rm.Native.NATIVE_AD_CUSTOM.equals(nativeType)) {
            AdCacheHelper.checkExpiry(placementId);
        }

        if (Rm.Native.NATIVE_AD_STANDARD.equals(nativeType)) {
            AdCacheHelper.checkExpiry(placementId);
        }

        boolean hasCachedAd = false;

        // Success is read from the cache for the requested type only: a standard request is not
        // satisfied by a custom entry, or the other way round.
        if (Rm.Native.NATIVE_AD_CUSTOM.equals(nativeType) &&
                AdCacheManager.getInstance().hasNativeCustom(placementId)) {
            hasCachedAd = true;
        } else if (Rm.Native.NATIVE_AD_STANDARD.equals(nativeType) &&
                AdCacheManager.getInstance().hasNativeStandard(placementId)){
            hasCachedAd = true;
        }

        if (hasCachedAd) {
            if (adCacheListener != null) {
                // The listener is notified on the main thread
                new Handler(Looper.getMainLooper()).post(new NativeCacheNotifier(this,adCacheListener));
                // The timing mark is taken right after posting, before the listener actually runs,
                // and only when a listener exists.
                AdRegistry.record(Rm.AdUnit.NATIVE, placementId, TimingStage.T3, System.currentTimeMillis());
            }
            AdLog.info("Native successfully cached");
        } else {
            if (adCacheListener != null) {
                // The listener is notified on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // error is a parameter that is never reassigned here, so the anonymous
                        // Runnable can capture it.
                        adCacheListener.onRmAdNotReceived(error);
                    }
                });
            }
            AdLog.error(error);
        }
    }
}
