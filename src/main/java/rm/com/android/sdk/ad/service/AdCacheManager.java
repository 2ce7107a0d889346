/*
 * Holds one map per ad kind, from placement id to a Stored wrapper that records the store time.
 * Every method that touches the maps is synchronized on the instance, so stores, checks, reads and
 * the expiry sweep never interleave. Cachers write through the store and put methods, readers use
 * the has and get methods, and AdCacheHelper.checkExpiry calls removeStoredBefore with a cutoff so
 * old ads leave every map together.
 */
package rm.com.android.sdk.ad.service;

import java.util.HashMap;
import java.util.Map;

import rm.com.android.sdk.ad.model.AdModel;
import rm.com.android.sdk.ad.model.BannerModel;
import rm.com.android.sdk.ad.model.ClickModel;
import rm.com.android.sdk.ad.model.InterstitialModel;
import rm.com.android.sdk.ad.model.NativeModel;
import rm.com.android.sdk.ad.model.VideoMessageModel;
import rm.com.android.sdk.ad.model.VideoModel;

/**
 * The ads cached for the process, by kind and placement id, each with the time it was stored. A new
 * ad replaces the one of its kind for the id; an interstitial id holds an image/html ad or a video.
 */
public class AdCacheManager {
    /**
     * volatile, so the double-checked getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AdCacheManager instance;

    private final Map<String, Stored<BannerModel>> banners = new HashMap<>();
    private final Map<String, Stored<NativeModel>> nativeCustom = new HashMap<>();
    private final Map<String, Stored<NativeModel>> nativeStandard = new HashMap<>();
    private final Map<String, Stored<InterstitialModel>> interstitials = new HashMap<>();
    private final Map<String, Stored<VideoModel>> videos = new HashMap<>();
    private final Map<String, Stored<ClickModel>> links = new HashMap<>();
    private final Map<String, Stored<VideoMessageModel>> rewardedVideos = new HashMap<>();

    /**
     * storedAt is taken when the wrapper is built, so it records the time of the store call, not
     * when the model was created.
     */
    private static final class Stored<T extends AdModel> {
        final T model;
        final long storedAt = System.currentTimeMillis();

        Stored(T model) {
            this.model = model;
        }
    }

    /**
     * Double-checked locking: the unlocked first read skips the lock once the instance exists, and
     * the second check inside the lock stops two threads from creating two instances.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null)
                    instance = new AdCacheManager();
            }
        }
        return instance;
    }

    public synchronized void storeAd(String id, BannerModel model) {
        banners.put(id, new Stored<>(model));
    }

    public synchronized void storeNative(String id, NativeModel model) {
        nativeCustom.put(id, new Stored<>(model));
    }

    public synchronized void storeHtmlNative(String id, NativeModel model) {
        nativeStandard.put(id, new Stored<>(model));
    }

    /**
     * These two puts keep an id in at most one of interstitials and videos, so hasInterstitial and
     * hasVideo are never both true for the same id.
     */
    public synchronized void put(String id, InterstitialModel model) {
        videos.remove(id);
        interstitials.put(id, new Stored<>(model));
    }

    public synchronized void put(String id, VideoModel model) {
        interstitials.remove(id);
        videos.put(id, new Stored<>(model));
    }

    public synchronized void put(String id, ClickModel model) {
        links.put(id, new Stored<>(model));
    }

    public synchronized void storeRewardedVideo(String id, VideoMessageModel model) {
        rewardedVideos.put(id, new Stored<>(model));
    }

    /**
     * Checks only the banner map; each other kind has its own check.
     */
    public synchronized boolean hasAd(String id) {
        return banners.containsKey(id);
    }

    public synchronized boolean hasNativeCustom(String id) {
        return nativeCustom.containsKey(id);
    }

    public synchronized boolean hasNativeStandard(String id) {
        return nativeStandard.containsKey(id);
    }

    public synchronized boolean hasInterstitial(String id) {
        return interstitials.containsKey(id);
    }

    public synchronized boolean hasVideo(String id) {
        return videos.containsKey(id);
    }

    public synchronized boolean hasLink(String id) {
        return links.containsKey(id);
    }

    public synchronized boolean hasRewardedVideo(String id) {
        return rewardedVideos.containsKey(id);
    }

    /**
     * Returns null when nothing of this kind is stored for the id.
     */
    public synchronized InterstitialModel getInterstitial(String id) {
        return model(interstitials.get(id));
    }

    public synchronized VideoModel getVideo(String id) {
        return model(videos.get(id));
    }

    public synchronized VideoMessageModel getRewardedVideo(String id) {
        return model(rewardedVideos.get(id));
    }

    /**
     * Drops every ad for the id that was stored before the given time.
     */
    synchronized void removeStoredBefore(String id, long time) {
        // Cutoff example: with an expiry of 3600 s, checkExpiry passes now minus 3,600,000 ms. An
        // ad stored two hours ago is removed and one stored ten minutes ago stays. An ad stored
        // exactly at the cutoff also stays, because the test is strictly less than.
        Map<?, ?>[] kinds = {banners, nativeCustom, nativeStandard, interstitials, videos, links, rewardedVideos};
        for (Map<?, ?> kind : kinds) {
            // Every map here holds Stored values, so the cast holds for any kind.
            Stored<?> stored = (Stored<?>) kind.get(id);
            if (stored != null && stored.storedAt < time) {
                kind.remove(id);
            }
        }
    }

    private static <T extends AdModel> T model(Stored<T> stored) {
        return stored == null ? null : stored.model;
    }
}
