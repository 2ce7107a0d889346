/*
 * Runnable that LinkCache posts to the main looper to call onRmAdReceived on the listener after a
 * link ad is found in the cache.
 */
package rm.com.android.sdk.cache.link;

import rm.com.android.sdk.RmListener;

class LinkCacheCallback implements Runnable
{
    final RmListener.Cache listener;
    final LinkCache linkCache;

    LinkCacheCallback(LinkCache linkCache, RmListener.Cache listener)
    {
        this.linkCache = linkCache;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.onRmAdReceived();
    }
}
