/*
 * A Runnable that RewardedVideoCacher posts to the main looper; it reports a successful cache by
 * calling onRmAdReceived on the stored listener.
 */
package rm.com.android.sdk.a.cache.rewarded;

import rm.com.android.sdk.RmListener;

class RewardedCacheNotifier implements Runnable {

    final RewardedVideoCacher owner;
    final RmListener.Cache listener;

    RewardedCacheNotifier(RewardedVideoCacher owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
