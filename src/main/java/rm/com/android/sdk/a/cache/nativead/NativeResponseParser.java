/*
 * Turns the raw native fetch text into a NativeModel, stores it in AdCacheManager under the
 * placement, and then reports AD_RECEIVED on a background thread. processResponse parses the JSON
 * and hands it to createModel, which applies "settings" and then chooses storage by which key the
 * "ad" object carries. Failures reach the caller as CacheException, which NativeAdCacher turns
 * into the listener's error text.
 */
package rm.com.android.sdk.a.cache.nativead;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.a.cache.report.ReportSender;
import rm.com.android.sdk.ad.model.NativeModel;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SettingsParser;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class NativeResponseParser {

    private Context context;

    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Native fetch response cannot be null";
    private final String missingContentMessage = "No image or html was received";

    public NativeResponseParser(Context context) {
        this.context = context;
    }

    /**
     * Throws CacheException when the text is not valid JSON or the ad has neither html nor title.
     */
    public void processResponse(String fetchResponse,
                                String placementId,
                                RmListener.Cache adCacheListener) throws CacheException {

        JSONObject fetchResponseObject = null;

        try {
            // A syntax error is reported remotely with location "createAndStoreModel4" before it
            // becomes a CacheException.
            fetchResponseObject = new JSONObject(fetchResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport(e)
                    .withAdUnit(Rm.AdUnit.NATIVE)
                    .withLocation("createAndStoreModel4")
                    .withPlacementId(placementId)
                    .build()
                    .send();

            throw new CacheException(parseErrorMessage);
        }

        // The event is reported only after createModel returns, so a missing-content throw skips
        // the AD_RECEIVED report.
        NativeModel nativeModel = createModel(fetchResponseObject, placementId);
        new ReportSender().reportEvent(context, Rm.AdUnit.NATIVE, placementId,
                nativeModel.getFetchId(), AdEvent.AD_RECEIVED);
    }

    /**
     * Settings are applied before the model is built. An "html" key takes precedence over "title".
     * If neither key is present, nothing is stored and missingContentMessage is thrown.
     */
    private NativeModel createModel(JSONObject fetchResponse, String placementId) throws CacheException {
        JSONObject responseBody = JsonUtils.getObject(fetchResponse, "ad");

        // Settings take effect even when the ad is then rejected for missing content.
        SettingsParser.parse(JsonUtils.getObject(fetchResponse, "settings"));


        // The model is constructed before the content check, so a response with neither key still
        // builds one that is then discarded.
        NativeModel nativeModel = new NativeModel(responseBody, placementId);

        if (responseBody.has("html")) {
            AdCacheManager.getInstance().storeHtmlNative(placementId, nativeModel);
        } else if (responseBody.has("title")) {
            AdCacheManager.getInstance().storeNative(placementId, nativeModel);
        } else {
            // Storage is skipped on this path, so NativeAdCacher finds no new entry for the
            // placement.
            throw new CacheException(missingContentMessage);
        }

        return nativeModel;
    }
}
