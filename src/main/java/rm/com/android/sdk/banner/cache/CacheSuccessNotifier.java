/*
 * Runnable that calls the listener's ad-received callback; BannerCacheLoader posts it to the main
 * looper after a successful cache.
 */
package rm.com.android.sdk.banner.cache;

import rm.com.android.sdk.RmListener.Cache;

class CacheSuccessNotifier implements Runnable {
    final BannerCacheLoader owner;
    final Cache listener;

    CacheSuccessNotifier(BannerCacheLoader loader, Cache listener) {
        this.owner = loader;
        this.listener = listener;
    }

    public void run() {
        this.listener.onRmAdReceived();
    }
}
