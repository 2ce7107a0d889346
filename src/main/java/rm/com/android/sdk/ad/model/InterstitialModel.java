/*
 * Interstitial ad data in one of two layouts, picked by which key the response has: an html
 * creative, or landscape and portrait images. html wins when both keys exist. Each branch reads
 * clickHandler and closeButton along with its content. If the content it needs is empty, the
 * branch sends an error report and throws CacheException. A response with neither key passes, and
 * every content field stays null.
 */
package rm.com.android.sdk.ad.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class InterstitialModel extends AdModel {

    private final String noContentMessage = "No image or html was received";
    /**
     * These start as null, so getters for the layout that was not picked return null.
     */
    private String imagePortrait = null;
    private String imageLandscape = null;
    private String html = null;
    private String clickHandler = null;
    private String closeButton = null;
    private String placement;

    public InterstitialModel(JSONObject jsonObject, String placement) throws CacheException {
        super(jsonObject, placement);
        if (jsonObject.has("html")) {
            clickHandler = JsonUtils.getString(jsonObject, "clickHandler");
            html = JsonUtils.getString(jsonObject, "html");
            closeButton = JsonUtils.getString(jsonObject, "closeButton");

            // Having the key is not enough: an empty html value still fails.
            if (TextUtils.isEmpty(html)) {
                new ErrorReport(new Exception()).withAdUnit(Rm.AdUnit.INTERSTITIAL).withLocation("createModelFromJsonhtml").withPlacementId(placement).build().send();
                throw new CacheException(noContentMessage);
            }
        } else if (jsonObject.has("imageLandscape")) {
            clickHandler = JsonUtils.getString(jsonObject, "clickHandler");
            imagePortrait = JsonUtils.getString(jsonObject, "imagePortrait");
            imageLandscape = JsonUtils.getString(jsonObject, "imageLandscape");
            closeButton = JsonUtils.getString(jsonObject, "closeButton");

            // Either orientation is enough. For example, imageLandscape set with imagePortrait
            // empty passes, and getImagePortrait then returns whatever JsonUtils gave for that
            // key.
            if (TextUtils.isEmpty(imageLandscape) && TextUtils.isEmpty(imagePortrait)) {
                // The report location adds the two image values to the tag, so the report shows
                // what was received.
                new ErrorReport(new Exception()).withAdUnit(Rm.AdUnit.INTERSTITIAL).withLocation("createModelFromJson2" + imageLandscape + imagePortrait).withPlacementId(placement).build().send();
                throw new CacheException(noContentMessage);
            }
        }
        // The placement is stored only on paths that did not throw.
        this.placement = placement;
    }

    public String getImagePortrait() {
        return imagePortrait;
    }

    public String getImageLandscape() {
        return imageLandscape;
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

    public String getCloseButton() {
        return closeButton;
    }

}
