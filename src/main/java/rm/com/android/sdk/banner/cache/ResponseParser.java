/*
 * Turns a banner fetch response string into a BannerModel and stores it under its zone.
 * parseAndStore parses the JSON, and parseModel reads the "settings" and "ad" objects, applies the
 * settings, builds the model and starts an image download when the ad has an image URL. The model
 * is then put in the shared ad cache, and an AD_RECEIVED event is reported with the model's fetch
 * id. Malformed JSON is reported and converted to a CacheException, which the banner loader turns
 * into a failure cause.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.a.images.ImageDownloader;
import rm.com.android.sdk.a.cache.report.ReportSender;
import rm.com.android.sdk.ad.model.BannerModel;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.SettingsParser;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class ResponseParser {
    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Banner fetch response cannot be null";
    private Context context;

    public ResponseParser(Context context) {
        this.context = context;
    }

    /**
     * Settings are applied before the model is built. A missing or empty "image" value skips the
     * download, and the model is returned either way.
     */
    private BannerModel parseModel(JSONObject response, String zoneId) throws CacheException {
        JSONObject settingsObject = JsonUtils.getObject(response, "settings");
        JSONObject adObject = JsonUtils.getObject(response, "ad");
        String imageUrl = JsonUtils.getString(adObject, "image");
        SettingsParser.parse(settingsObject);
        BannerModel bannerModel = new BannerModel(adObject, zoneId);
        if (!SdkUtils.isNullOrEmpty(imageUrl)) {
            new ImageDownloader(this.context).fetchImage(imageUrl);
        }
        return bannerModel;
    }

    public void parseAndStore(String response, String zoneId, RmListener.Cache listener) throws CacheException {
        JSONObject bodyObject;
        try {
            // A JSONException here is reported under its own location before being rethrown as a
            // CacheException, so the loader only sees the parse message.
            bodyObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport(e).withAdUnit(AdUnit.BANNER).withLocation("createAndStoreModel1").withPlacementId(zoneId).build().send();
            throw new CacheException(this.parseErrorMessage);
        }
        BannerModel bannerModel = parseModel(bodyObject, zoneId);
        // The ad is stored before the event report. If the report throws, cacheBanner still ends
        // in success, because its hasAd check finds the stored ad.
        AdCacheManager.getInstance().storeAd(zoneId, bannerModel);
        new ReportSender().reportEvent(this.context, AdUnit.BANNER, zoneId, bannerModel.getFetchId(), AdEvent.AD_RECEIVED);
    }
}
