/*
 * Fetches and stores a fullscreen ad for a placement id, then tells the caller on the main thread
 * whether a cached ad now exists. cacheAd gets the raw server response from InterstitialRequester
 * and hands it to InterstitialResponseHandler to parse and store, turning any exception into a
 * failure message. notifyResult decides success by checking the cache, not by whether an exception
 * was raised, and either an interstitial or a video entry under the same id counts as success.
 */
package rm.com.android.sdk.cache.interstitial;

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

public class InterstitialCache
{
    private final String cachingMessage;
    private final String unknownFailureMessage;

    public InterstitialCache()
    {
        cachingMessage = "Caching Fullscreen ad...";
        unknownFailureMessage = "Caching Fullscreen failed for unkown reason";
    }

    public void cacheAd(Context context, String adId, RmListener.Cache listener)
    {
        AdLog.info(cachingMessage);
        // Stays null on the success path; only the two catch blocks set it, and it is then passed
        // to notifyResult.
        String message = null;

        try
        {
            String body = new InterstitialRequester().fetchBody(context, Rm.AdUnit.INTERSTITIAL, adId);
            new InterstitialResponseHandler(context).parseAndStore(body, adId, listener);
        }
        catch(CacheException e)
        {
            // Known failures such as an empty request body, an empty response or unparsable JSON
            // carry their own text, which becomes the failure message.
            message = e.toString();
        }
        catch(Exception e)
        {
            // Any other exception is printed, reported with the placement id and the "cache"
            // location, and replaced by the fixed unknown-failure text.
            e.printStackTrace();
            new ErrorReport(e)
                    .withAdUnit(Rm.AdUnit.INTERSTITIAL)
                    .withLocation("cache")
                    .withPlacementId(adId)
                    .build()
                    .send();
            message = unknownFailureMessage;
        }

        // Runs after both success and failure, so each call posts one callback to a non-null
        // listener, chosen by what the cache now holds.
        notifyResult(adId, message, listener);
    }

    private void notifyResult(String adId, String message, RmListener.Cache listener)
    {
        AdCacheHelper.checkExpiry(adId);
        // A video model stored by the handler counts as a cached fullscreen ad just like an image
        // or html one.
        boolean hasCachedAd = AdCacheManager.getInstance().hasInterstitial(adId)
                || AdCacheManager.getInstance().hasVideo(adId);

        if(hasCachedAd)
        {
            if(listener != null)
            {
                // the listener is always notified on the main thread
                new Handler(Looper.getMainLooper()).post(new InterstitialCacheCallback(this, listener));
                // The T3 timing stage is recorded only when there is a listener to notify of the
                // success.
                AdRegistry.record(Rm.AdUnit.INTERSTITIAL, adId, TimingStage.T3, System.currentTimeMillis());
            }
            AdLog.info("Fullscreen successfully cached");
        }
        else
        {
            if(listener != null)
            {
                // the listener is always notified on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onRmAdNotReceived(message);
                    }
                });
            }
            AdLog.error(message);
        }
    }
}
