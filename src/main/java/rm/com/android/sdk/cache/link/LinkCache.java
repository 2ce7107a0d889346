/*
 * Fetches and stores a link ad for a placement id, then posts success or failure to the listener
 * on the main thread. LinkRequester supplies the raw response, LinkResponseHandler parses it and
 * caches a ClickModel, and notifyResult checks the cache for this id. The message taken from a
 * caught exception is used only on the failure path.
 */
package rm.com.android.sdk.cache.link;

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

public class LinkCache
{
    private final String cachingMessage;
    private final String unknownFailureMessage;

    public LinkCache()
    {
        cachingMessage = "Caching Link ad...";
        unknownFailureMessage = "Caching Link failed for unkown reason";
    }

    public void cacheAd(Context context, String adId, RmListener.Cache listener)
    {
        AdLog.info(cachingMessage);
        // Stays null unless one of the catch blocks below sets it.
        String message = null;

        try
        {
            String body = new LinkRequester().fetchBody(context, Rm.AdUnit.LINK, adId);
            new LinkResponseHandler(context).parseAndStore(body, adId, listener);
        }
        catch(CacheException e)
        {
            // CacheException text, such as an empty body, an empty response or a JSON parse error,
            // becomes the failure message.
            message = e.toString();
        }
        catch(Exception e)
        {
            // Other exceptions are printed, reported with the LINK unit and the "cache" location,
            // and mapped to the fixed unknown-failure text.
            e.printStackTrace();
            new ErrorReport(e)
                    .withAdUnit(Rm.AdUnit.LINK)
                    .withLocation("cache")
                    .withPlacementId(adId)
                    .build()
                    .send();
            message = unknownFailureMessage;
        }

        // Called whether or not the fetch succeeded; the outcome is decided by the cache contents,
        // not by the exception.
        notifyResult(adId, message, listener);
    }

    private void notifyResult(String adId, String message, RmListener.Cache listener)
    {
        AdCacheHelper.checkExpiry(adId);

        // Only a link entry counts here, unlike the fullscreen cache, which also accepts a video
        // entry.
        if(AdCacheManager.getInstance().hasLink(adId))
        {
            if(listener != null)
            {
                // the listener is always notified on the main thread
                new Handler(Looper.getMainLooper()).post(new LinkCacheCallback(this, listener));
                // T3 is recorded only when a listener was given and notified.
                AdRegistry.record(Rm.AdUnit.LINK, adId, TimingStage.T3, System.currentTimeMillis());
            }
            AdLog.info("Link successfully cached");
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
