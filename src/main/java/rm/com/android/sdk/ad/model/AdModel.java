/*
 * Base of the ad models. The constructor reads fetchId and campaignId from the server response and
 * rejects the response when either is null or empty, first sending an error report tagged with the
 * placement and then throwing CacheException.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class AdModel {
    protected final String status = "Not received";
    protected final String fetchId;
    protected final String campaignId;

    public AdModel(JSONObject response,String placement) throws CacheException {
        fetchId = JsonUtils.getString(response, "fetchId");
        campaignId = JsonUtils.getString(response, "campaignId");

        // Subclass constructors call this first, so a failure here stops them before any of their
        // own keys are read.
        if (SdkUtils.isNullOrEmpty(fetchId) || SdkUtils.isNullOrEmpty(campaignId)) {
            new ErrorReport(new Exception()).withPlacementId(placement).withLocation("adModel").build().send();
            throw new CacheException("Not received");
        }
    }
}
