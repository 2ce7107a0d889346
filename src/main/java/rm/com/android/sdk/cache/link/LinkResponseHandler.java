/*
 * Parses a link fetch response, applies its settings, builds a ClickModel from the "ad" object,
 * caches it under the ad id and reports AD_RECEIVED. Only the body parse is wrapped; an exception
 * from building or storing the model propagates to LinkCache, which maps it to a failure message.
 */
package rm.com.android.sdk.cache.link;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.a.cache.report.ReportSender;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.ad.model.ClickModel;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SettingsParser;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class LinkResponseHandler
{
    private final String parseErrorMessage;
    private Context context;

    public LinkResponseHandler(Context context)
    {
        parseErrorMessage = "Error parsing response body into JSONObject";
        this.context = context;
    }

    /**
     * Settings are parsed before the model is built, in the same order as the fullscreen image
     * path.
     */
    private ClickModel createModel(JSONObject response, String adId) throws CacheException
    {
        JSONObject settingJson = JsonUtils.getObject(response, "settings");
        JSONObject adResponse = JsonUtils.getObject(response, "ad");

        SettingsParser.parse(settingJson);

        return new ClickModel(adResponse, adId);
    }

    public void parseAndStore(String body, String adId, RmListener.Cache listener) throws CacheException
    {
        JSONObject response;

        try
        {
            response = new JSONObject(body);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            new ErrorReport(e)
                    .withAdUnit(Rm.AdUnit.LINK)
                    .withLocation("createAndStoreModel3")
                    .withPlacementId(adId)
                    .build()
                    .send();
            // Reported under the "createAndStoreModel3" location, then surfaced to LinkCache as a
            // CacheException with the parse-error text.
            throw new CacheException(parseErrorMessage);
        }

        ClickModel model = createModel(response, adId);

        // The model is stored before the event is sent, so AD_RECEIVED is reported only for a
        // model that has already been cached.
        AdCacheManager.getInstance().put(adId, model);
        new ReportSender().reportEvent(context, Rm.AdUnit.LINK, adId, model.getFetchId(), AdEvent.AD_RECEIVED);
    }
}
