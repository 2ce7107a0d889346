package rm.com.android.sdk.ad.service;

import rm.com.android.sdk.cache.SettingsParser;

/**
 * The expiry check run before each has-check: ads older than the server's expiry setting are
 * dropped.
 */
public final class AdCacheHelper {

    private AdCacheHelper() {
    }

    public static void checkExpiry(String id) {
        AdCacheManager.getInstance().removeStoredBefore(id, System.currentTimeMillis() - SettingsParser.expirySeconds * 1000);
    }
}
