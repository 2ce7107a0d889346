/*
 * Click-through ad data: the base class checks fetchId and campaignId, and this class adds only a
 * click handler with a default.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.error.CacheException;

public class ClickModel extends AdModel {

    private final String clickHandler;
    private final String placement;

    public ClickModel(JSONObject json,String placement) throws CacheException {
        super(json,placement);
        // Only an absent key gives "browser". A key that is present with an empty value is kept as
        // JsonUtils returns it.
        clickHandler = (!json.has("clickHandler")) ? "browser" : JsonUtils.getString(json,"clickHandler");
        this.placement = placement;
    }

    public String getFetchId() {
        return fetchId;
    }

    public String getClickHandler() {
        return clickHandler;
    }
}
