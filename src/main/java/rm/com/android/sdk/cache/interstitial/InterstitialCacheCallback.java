/*
 * Runnable that InterstitialCache posts to the main looper to call onRmAdReceived on the caller's
 * listener once an ad is confirmed cached.
 */
package rm.com.android.sdk.cache.interstitial;

import rm.com.android.sdk.RmListener;

class InterstitialCacheCallback implements Runnable
{
    final RmListener.Cache listener;
    final InterstitialCache interstitialCache;

    InterstitialCacheCallback(InterstitialCache interstitialCache, RmListener.Cache listener)
    {
        this.interstitialCache = interstitialCache;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.onRmAdReceived();
    }
}
