package rm.com.android.sdk.banner.cache;

import rm.com.android.sdk.RmListener.Cache;

class CacheSuccessNotifier implements Runnable {
    final BannerCacheLoader owner;
    final Cache listener;

    CacheSuccessNotifier(BannerCacheLoader loader, Cache cache) {
        this.owner = loader;
        this.listener = cache;
    }

    public void run() {
        this.listener.onRmAdReceived();
    }
}
