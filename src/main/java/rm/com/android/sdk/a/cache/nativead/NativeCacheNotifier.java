/*
 * A Runnable that NativeAdCacher posts to the main looper; it reports a successful cache by
 * calling onRmAdReceived on the stored listener.
 */
package rm.com.android.sdk.a.cache.nativead;

import rm.com.android.sdk.RmListener;

class NativeCacheNotifier implements Runnable {

    final NativeAdCacher owner;
    final RmListener.Cache listener;

    NativeCacheNotifier(NativeAdCacher owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
