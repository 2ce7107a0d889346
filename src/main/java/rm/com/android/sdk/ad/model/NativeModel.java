/*
 * Native ad data, read in one pass through the public setters and then checked by content type. A
 * non-empty html marks an html native. Otherwise a non-empty title marks a structured native,
 * which needs every text field filled and no negative price or rating. If both html and title are
 * empty, nothing is checked beyond the base class. A failure sends an error report tagged with the
 * native ad unit and placement, then throws CacheException.
 */
package rm.com.android.sdk.ad.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class NativeModel extends AdModel {

    private final String noContentMessage = "No image or html was received";

    private String clickHandler;
    private String html;

    private String title;
    private String market;
    private String description;
    private String iconImageUrl;
    private String mainImageUrl;
    private String callToAction;

    /**
     * Filled from JsonUtils.getInt and getDouble. Negative values are rejected only for structured
     * natives.
     */
    private int ratingUsers;
    private double ratingStars;
    private double price;

    public NativeModel(JSONObject jsonObject, String placement) throws CacheException {
        super(jsonObject, placement);

        // The setters are public and do not validate, so values set through them after
        // construction skip the checks below.
        setClickHandler(JsonUtils.getString(jsonObject, "clickHandler"));
        setHtml(JsonUtils.getString(jsonObject, "html"));

        setPrice(JsonUtils.getDouble(jsonObject, "price"));
        setTitle(JsonUtils.getString(jsonObject, "title"));
        setMarket(JsonUtils.getString(jsonObject, "market"));
        setRatingUsers(JsonUtils.getInt(jsonObject, "ratingUsers"));
        setDescription(JsonUtils.getString(jsonObject, "description"));
        setRatingStars(JsonUtils.getDouble(jsonObject, "ratingStars"));
        setIconImageUrl(JsonUtils.getString(jsonObject, "iconImageUrl"));
        setMainImageUrl(JsonUtils.getString(jsonObject, "mainImageUrl"));
        setCallToAction(JsonUtils.getString(jsonObject, "callToAction"));

        // html takes precedence: when it is non-empty, the structured fields are still read but
        // none of them are checked.
        if (!TextUtils.isEmpty(html)) {
            if (SdkUtils.isNullOrEmpty(getHtml())) {
                // Both branches use the same location tag, so a report does not show which branch
                // failed.
                new ErrorReport(new Exception()).withAdUnit(Rm.AdUnit.NATIVE).withLocation("createModelVideo").withPlacementId(placement).build().send();
                throw new CacheException(noContentMessage);
            }
        } else if (!TextUtils.isEmpty(title)) {
            // Zero passes and only negatives fail. For example, price 0, ratingUsers 0 and
            // ratingStars 4.5 with every string filled is accepted, while ratingStars -1 throws.
            if (getPrice() < 0 || SdkUtils.isNullOrEmpty(getTitle()) || SdkUtils.isNullOrEmpty(getMarket()) || getRatingUsers() < 0 || SdkUtils.isNullOrEmpty(getDescription()) || getRatingStars() < 0 || SdkUtils.isNullOrEmpty(getIconImageUrl()) || SdkUtils.isNullOrEmpty(getMainImageUrl()) || SdkUtils.isNullOrEmpty(getCallToAction())) {
                new ErrorReport(new Exception()).withAdUnit(Rm.AdUnit.NATIVE).withLocation("createModelVideo").withPlacementId(placement).build().send();
                throw new CacheException(noContentMessage);
            }
        }
    }

    public int getRatingUsers() {
        return ratingUsers;
    }

    public void setRatingUsers(int ratingUsers) {
        this.ratingUsers = ratingUsers;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setRatingStars(double ratingStars) {
        this.ratingStars = ratingStars;
    }

    public double getRatingStars() {
        return ratingStars;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public void setMarket(String market) {
        this.market = market;
    }


    public String getFetchId() {
        return fetchId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setClickHandler(String clickHandler) {
        this.clickHandler = clickHandler;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getMarket() {
        return market;
    }

    public String getTitle() {
        return title;
    }

    public String getClickHandler() {
        return clickHandler;
    }

    public String getHtml() {
        return html;
    }

}
