/*
 * Builds the JSON bodies the SDK sends for ad requests and ad events. One process-wide instance,
 * created by initialize, holds the media id and SDK name. createRequest gathers app, device, SDK,
 * placement, timing and user sections from their own sources and nests them under fixed keys
 * through combineSections. Event bodies from buildEventRequest carry only the placement fields
 * plus the event name. Failures while assembling a full request are sent through ErrorReport and
 * give null instead of an exception.
 */
package rm.com.android.sdk.request;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.AdMetrics;
import rm.com.android.sdk.cache.AdRegistry;
import rm.com.android.sdk.cache.ErrorReport;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.request.info.AppInfo;
import rm.com.android.sdk.request.info.DeviceInfo;
import rm.com.android.sdk.request.info.SdkInfo;
import rm.com.android.sdk.request.info.UserInfo;

public class AdRequest {

    /**
     * Marked volatile so the double-checked locking in initialize lets other threads see a fully
     * built instance.
     */
    private volatile static AdRequest instance;

    /**
     * These event names are checked in buildEventRequest to decide whether the video click time is
     * attached.
     */
    private final String clickEvent = "click";
    private final String impressionEvent = "impression";
    private final String closeEvent = "close";

    private final String mediaId;
    private final String sdkName;

    private AdRequest(String mediaId, String sdkName) {
        this.mediaId = mediaId;
        this.sdkName = sdkName;
    }

    /**
     * Only the first call has any effect. Later calls with other ids are ignored, so the media id
     * and SDK name stay fixed for the process.
     */
    public static void initialize(String mediaId, String sdkName) {
        if (instance == null) {
            synchronized (AdRequest.class) {
                if (instance == null)
                    instance = new AdRequest(mediaId, sdkName);
            }
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public static AdRequest getInstance() {
        return instance;
    }


    /**
     * Each section goes under its own key. The placement section is stored under "route".
     */
    JSONObject combineSections(JSONObject appSection, JSONObject deviceSection, JSONObject sdkSection, JSONObject routeSection, JSONObject analyticsSection, JSONObject socialSection) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject,"app", appSection);
        JsonUtils.put(jsonObject,"device", deviceSection);
        JsonUtils.put(jsonObject,"sdk", sdkSection);
        JsonUtils.put(jsonObject,"route", routeSection);
        JsonUtils.put(jsonObject,"analytics", analyticsSection);
        JsonUtils.put(jsonObject,"social", socialSection);
        return jsonObject;
    }

    /**
     * Returns null when the app package name is missing, or when context, operation or ad unit is
     * null. It also returns null when any section builder throws, and in that case an error report
     * tagged with the fetch and placement ids is sent.
     */
    public JSONObject createRequest(Context context, Rm.Native nativeType, Rm.AdUnit adUnit, String placementId, String adFetchId, AdEvent operation, Integer placementWidth, Integer placementHeight) {

        JSONObject request = null;

        if (!isAppInfoMissing(context) && context != null && operation != null && adUnit != null) {
            try {
                JSONObject appSection = getAppInfo(context);
                JSONObject deviceSection = getDeviceInfo(context);
                JSONObject sdkSection = getSdkInfo();

                JSONObject placementSection = buildPlacementInfo(operation, nativeType, adUnit, placementId, adFetchId, placementWidth, placementHeight);
                JSONObject analyticsSection = buildTimingData(operation, adUnit, placementId);
                JSONObject socialSection = getUserInfo();
                request = combineSections(appSection, deviceSection, sdkSection, placementSection, analyticsSection, socialSection);
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReport(e).withLocation("create").withFetchId(adFetchId).withPlacementId(placementId).build().send();
            }
        }
        return request;
    }

    /**
     * Chooses which stored timestamps to send by event, each as a string: AD_RECEIVED sends t0 to
     * t3, IMPRESSION sends t4 to t6, CLICK sends t7 and TIME sends t8. Any other event gives an
     * empty object. Returns null when nothing is registered for this ad unit and placement.
     */
    public JSONObject buildTimingData(AdEvent operation, Rm.AdUnit adUnit, String placementId) {
        JSONObject metrics = new JSONObject();
        AdMetrics adMetrics = AdRegistry.get(adUnit, placementId);
        if (adMetrics == null) return null;
        if (AdEvent.AD_RECEIVED.equals(operation)) {
            JsonUtils.put(metrics, "t0", String.valueOf(adMetrics.getT0()));
            JsonUtils.put(metrics, "t1", String.valueOf(adMetrics.getT1()));
            JsonUtils.put(metrics, "t2", String.valueOf(adMetrics.getT2()));
            JsonUtils.put(metrics, "t3", String.valueOf(adMetrics.getT3()));
        }

        if (AdEvent.IMPRESSION.equals(operation)) {
            JsonUtils.put(metrics, "t4", String.valueOf(adMetrics.getT4()));
            JsonUtils.put(metrics, "t5", String.valueOf(adMetrics.getT5()));
            JsonUtils.put(metrics, "t6", String.valueOf(adMetrics.getT6()));
        }

        if (AdEvent.CLICK.equals(operation))
            JsonUtils.put(metrics, "t7", String.valueOf(adMetrics.getT7()));

        if (AdEvent.TIME.equals(operation))
            JsonUtils.put(metrics, "t8", String.valueOf(adMetrics.getT8()));

        return metrics;
    }

    /**
     * A failure is reported and gives null, so the rest of the request can still be built without
     * user data.
     */
    private JSONObject getUserInfo() {
        JSONObject userInfo = null;
        try {
            userInfo = UserInfo.getInstance().toJson();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("getUserInformation").build().send();
        }

        return userInfo;
    }

    /**
     * Uses the shared DeviceInfo, whose getInstance call also refreshes the location. A failure is
     * reported and gives null.
     */
    public JSONObject getDeviceInfo(Context context) {
        JSONObject deviceInformationJson = null;
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            deviceInformationJson = deviceInfo.toJson();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("getDeviceInformation").build().send();
        }
        return deviceInformationJson;
    }

    /**
     * operation must not be null, because its value is always read. A null ad unit or native type
     * only leaves out that key.
     */
    public JSONObject buildPlacementInfo(AdEvent operation, Rm.Native nativeType, Rm.AdUnit adUnit, String placementId, String adFetchId, Integer placementWidth, Integer placementHeight) {

        JSONObject placementInfo = new JSONObject();

        JsonUtils.put(placementInfo, "mediaId", mediaId);
        JsonUtils.put(placementInfo, "placementId", placementId);
        if (adUnit != null)
            JsonUtils.put(placementInfo, "adUnit", adUnit.toCamelCase());
        if (nativeType != null)
            JsonUtils.put(placementInfo, "nativeType", nativeType.toCamelCase());
        JsonUtils.put(placementInfo, "operation", operation.getValue());
        JsonUtils.put(placementInfo, "fetchId", adFetchId);
        JsonUtils.put(placementInfo, "placementWidth", placementWidth);
        JsonUtils.put(placementInfo, "placementHeight", placementHeight);
        return placementInfo;
    }

    /**
     * Builds a lighter body with no native type and no placement size. videoClickTime is added
     * only for the close and click events, and a null event matches neither.
     */
    public JSONObject buildEventRequest(AdEvent operation, Rm.AdUnit adUnit, String placementId, String adFetchId, String event, String videoClickTime) {
        JSONObject placementInfo = buildPlacementInfo(operation, null, adUnit, placementId, adFetchId, null, null);
        JsonUtils.put(placementInfo, "event", event);
        if (closeEvent.equals(event) || clickEvent.equals(event))
            JsonUtils.put(placementInfo, "videoClickTime", videoClickTime);
        return placementInfo;
    }

    /**
     * Non-native request, so no native type and no placement size are sent.
     */
    public JSONObject buildRequest(Context context, Rm.AdUnit adUnit, String placementId, String adFetchId, AdEvent event) {
        return createRequest(context, null, adUnit, placementId, adFetchId, event, null, null);
    }

    public String getMediaId() {
        return mediaId;
    }

    public JSONObject buildNativeRequest(Context context, Rm.Native nativeAdType, Rm.AdUnit adUnit, String placementId, String adFetchId, AdEvent event, Integer placementWidth, Integer placementHeight) {
        return createRequest(context, nativeAdType, adUnit, placementId, adFetchId, event, placementWidth, placementHeight);
    }

    /**
     * Reads the cached AppInfo, so the answer reflects the first context that was ever passed.
     */
    public boolean isAppInfoMissing(Context context) {
        return AppInfo.getInstance(context).isPackageNameMissing();
    }

    public JSONObject getAppInfo(Context context) {
        return AppInfo.getInstance(context).toJson();
    }

    public JSONObject getSdkInfo() {
        return SdkInfo.buildSdkJson(sdkName);
    }
}
