/*
 * Keeps timing metrics for ad spots in one static map per ad unit kind, keyed by spot id. record
 * finds or creates the AdMetrics for a unit and spot, passes one timing value to the setter chosen
 * by the stage, and stores it back; get returns the stored AdMetrics or null. Entries live for the
 * whole process, because nothing here drops a spot for good.
 */
package rm.com.android.sdk.cache;

import java.util.HashMap;

import rm.com.android.sdk.Rm;

public class AdRegistry {

    /**
     * The same spot id can appear in several maps, once per unit kind, each with its own
     * AdMetrics.
     */
    private static HashMap<String, AdMetrics> banners = new HashMap<>();
    private static HashMap<String, AdMetrics> natives = new HashMap<>();
    private static HashMap<String, AdMetrics> rewardedVideos = new HashMap<>();
    private static HashMap<String, AdMetrics> interstitials = new HashMap<>();
    private static HashMap<String, AdMetrics> links = new HashMap<>();

    /**
     * An unknown spot id returns null, as does a unit kind outside the five cases; a null adUnit
     * throws from the switch.
     */
    public static AdMetrics get(Rm.AdUnit adUnit, String spotId) {
        switch (adUnit) {
            case BANNER:
                if (banners.containsKey(spotId)) {
                    return banners.get(spotId);
                }
                break;
            case NATIVE:
                if (natives.containsKey(spotId)) {
                    return natives.get(spotId);
                }
                break;
            case REWARDED_VIDEO:
                if (rewardedVideos.containsKey(spotId)) {
                    return rewardedVideos.get(spotId);
                }
                break;
            case INTERSTITIAL:
                if (interstitials.containsKey(spotId)) {
                    return interstitials.get(spotId);
                }
                break;
            case LINK:
                if (links.containsKey(spotId)) {
                    return links.get(spotId);
                }
                break;
        }

        return null;
    }

    /**
     * Each call sets a single stage, so stages of one spot build up across calls: record(BANNER,
     * "s1", T0, 12.5) then record(BANNER, "s1", T2, 40.0) leaves one banner entry on which
     * setT0(12.5) and setT2(40.0) were called.
     */
    public static void record(Rm.AdUnit adUnit, String spotId, TimingStage stage, double delta) {
        AdMetrics metrics;
        switch (adUnit) {
            case BANNER:
                if (banners.containsKey(spotId)) {
                    metrics = applyMetric(stage, banners.get(spotId), delta);
                    // applyMetric returns the instance it was given, so the put below stores the
                    // same object back under the same key.
                    banners.remove(spotId);
                } else {
                    metrics = applyMetric(stage, new AdMetrics(), delta);
                }
                banners.put(spotId, metrics);
                break;
            case NATIVE:
                if (natives.containsKey(spotId)) {
                    metrics = applyMetric(stage, natives.get(spotId), delta);
                    natives.remove(spotId);
                } else {
                    metrics = applyMetric(stage, new AdMetrics(), delta);
                }
                natives.put(spotId, metrics);
                break;
            case REWARDED_VIDEO:
                if (rewardedVideos.containsKey(spotId)) {
                    metrics = applyMetric(stage, rewardedVideos.get(spotId), delta);
                    rewardedVideos.remove(spotId);
                } else {
                    metrics = applyMetric(stage, new AdMetrics(), delta);
                }
                rewardedVideos.put(spotId, metrics);
                break;
            case INTERSTITIAL:
                if (interstitials.containsKey(spotId)) {
                    metrics = applyMetric(stage, interstitials.get(spotId), delta);
                    interstitials.remove(spotId);
                } else {
                    metrics = applyMetric(stage, new AdMetrics(), delta);
                }
                interstitials.put(spotId, metrics);
                break;
            case LINK:
                if (links.containsKey(spotId)) {
                    metrics = applyMetric(stage, links.get(spotId), delta);
                    links.remove(spotId);
                } else {
                    metrics = applyMetric(stage, new AdMetrics(), delta);
                }
                links.put(spotId, metrics);
                break;
        }
    }

    /**
     * Passes delta to the setter for the stage and returns the same AdMetrics so callers can store
     * it directly; a stage outside T0 to T7 leaves it untouched.
     */
    private static AdMetrics applyMetric(TimingStage stage, AdMetrics metrics, double delta) {
        switch (stage) {
            case T0:
                metrics.setT0(delta);
                break;
            case T1:
                metrics.setT1(delta);
                break;
            case T2:
                metrics.setT2(delta);
                break;
            case T3:
                metrics.setT3(delta);
                break;
            case T4:
                metrics.setT4(delta);
                break;
            case T5:
                metrics.setT5(delta);
                break;
            case T6:
                metrics.setT6(delta);
                break;
            case T7:
                metrics.setT7(delta);
                break;
        }
        return metrics;
    }

}
