/*
 * Banner ad data read from a fetch response. After the base class checks fetchId and campaignId,
 * the constructor reads image, html and clickHandler, and it needs at least one of image or html.
 * A response with neither sends an error report tagged with the banner ad unit, placement and
 * campaign id, then throws CacheException.
 */
package rm.com.android.sdk.ad.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public final class BannerModel extends AdModel {

    private final String noContentMessage = "No image or html was received";
    private final String image;
    private final String html;
    private final String clickHandler;
    private final String placement;

    public BannerModel(JSONObject json,String placement) throws CacheException {
        super(json,placement);
        image = JsonUtils.getString(json, "image");
        html = JsonUtils.getString(json, "html");
        clickHandler = JsonUtils.getString(json, "clickHandler");
        this.placement = placement;

        // TextUtils.isEmpty is true for null or zero length. An image of "" with a null html
        // fails, while an image URL with no html passes.
        if (TextUtils.isEmpty(image) && TextUtils.isEmpty(html)) {
            // campaignId here is the base-class field, which has already been checked as
            // non-empty.
            new ErrorReport(new Exception()).withAdUnit(Rm.AdUnit.BANNER).withLocation("createModelFromJson4").withPlacementId(placement).withCampaignId(campaignId).build().send();
            throw new CacheException(noContentMessage);
        }
    }

    public String getImage() {
        return image;
    }

    public String getHtml() {
        return html;
    }

    public String getFetchId() {
        return fetchId;
    }

    public String getClickHandler() {
        return clickHandler;
    }

}
