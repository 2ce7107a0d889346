/*
 * Parses a fullscreen fetch response into a video or image/html model, requests its media
 * downloads, stores the model in the shared ad cache and reports receipt. parseAndStore parses the
 * JSON, then routeResponse picks the video path when the "ad" object has a "video" key and the
 * image path otherwise. Both paths parse "settings" first and store the model and send AD_RECEIVED
 * only after the downloads have been requested and any checks have passed. A body that is not
 * valid JSON becomes a CacheException; a JSONException raised while routing is printed and not
 * rethrown.
 */
package rm.com.android.sdk.cache.interstitial;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.a.images.ImageDownloader;
import rm.com.android.sdk.a.cache.report.ReportSender;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.ad.model.InterstitialModel;
import rm.com.android.sdk.ad.model.VideoModel;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.SettingsParser;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class InterstitialResponseHandler
{
    private final String parseErrorMessage;
    private final String nullResponseMessage;
    private final String noImageOrHtmlMessage;
    private final String noVideoOrImageMessage;
    private Context context;

    public InterstitialResponseHandler(Context context)
    {
        parseErrorMessage = "Error parsing response body into JSONObject";
        nullResponseMessage = "Fullscreen fetch response cannot be null";
        noImageOrHtmlMessage = "No image or html was received";
        noVideoOrImageMessage = "No video or image was received";
        this.context = context;
    }

    /**
     * The models returned by the create methods are not used here; each create method stores its
     * own result in AdCacheManager.
     */
    private void routeResponse(JSONObject response, String adId) throws CacheException, JSONException
    {
        JSONObject ad = JsonUtils.getObject(response, "ad");
        // For example {"ad":{"video":"...","imagePortrait":"..."}} goes to createVideoModel even
        // though image fields are also present.
        if (ad.has("video"))
        {
            createVideoModel(response, adId);
        }
        else{
            createImageModel(response, adId);
        }
    }

    /**
     * When html is non-empty the landscape and portrait images are not fetched, even if they are
     * also set.
     */
    private InterstitialModel createImageModel(JSONObject response, String adId) throws CacheException
    {
        JSONObject settingJson = JsonUtils.getObject(response, "settings");
        JSONObject adResponse = JsonUtils.getObject(response, "ad");
        SettingsParser.parse(settingJson);
        InterstitialModel interstitial = new InterstitialModel(adResponse, adId);

        // html ads only need the close button, image ads their images as well
        if(!SdkUtils.isNullOrEmpty(interstitial.getHtml()))
        {
            if(!TextUtils.isEmpty(interstitial.getCloseButton()))
                new ImageDownloader(context).fetchImage(interstitial.getCloseButton());
        }
        else if(!SdkUtils.isNullOrEmpty(interstitial.getImageLandscape()) || !SdkUtils.isNullOrEmpty(interstitial.getImagePortrait()))
        {
            if (!TextUtils.isEmpty(interstitial.getImageLandscape()))
                new ImageDownloader(context).fetchImage(interstitial.getImageLandscape());

            if (!TextUtils.isEmpty(interstitial.getImagePortrait()))
                new ImageDownloader(context).fetchImage(interstitial.getImagePortrait());

            if (!TextUtils.isEmpty(interstitial.getCloseButton()))
                new ImageDownloader(context).fetchImage(interstitial.getCloseButton());
        }
        else
        {
            // Reached only when html, landscape and portrait are all null or empty; nothing is
            // stored or reported, and InterstitialCache passes this text to the listener.
            throw new CacheException(noImageOrHtmlMessage);
        }
        // Storing comes after the downloads are requested, so an exception from ImageDownloader
        // leaves the cache unchanged for this id.
        AdCacheManager.getInstance().put(adId, interstitial);
        reportReceived(adId, interstitial.getFetchId());
        return interstitial;
    }

    /**
     * Unlike the image path, no field is required here: each URL is fetched only if non-empty, and
     * the model is stored and reported even when all of them are empty.
     */
    private VideoModel createVideoModel(JSONObject response, String adId) throws CacheException
    {
        JSONObject settingJson = JsonUtils.getObject(response, "settings");
        SettingsParser.parse(settingJson);
        JSONObject adResponse = JsonUtils.getObject(response, "ad");
        String imageLandscape = JsonUtils.getString(adResponse, "imageLandscape");
        String imagePortrait = JsonUtils.getString(adResponse, "imagePortrait");
        String video = JsonUtils.getString(adResponse, "video");
        String btnReplay =  JsonUtils.getString(adResponse, "replayButton");
        String btnSoundOff =  JsonUtils.getString(adResponse, "soundOff");
        String btnSoundOn =  JsonUtils.getString(adResponse, "soundOn");
        String btnClose =  JsonUtils.getString(adResponse, "closeButton");
        // The URLs above are read separately from the same "ad" object; the model builds its own
        // fields from it.
        VideoModel interstitial = new VideoModel(adResponse, adId);

        if(!TextUtils.isEmpty(imageLandscape)) {
            new ImageDownloader(context).fetchImage(imageLandscape);
        }
        if(!TextUtils.isEmpty(imagePortrait)) {
            new ImageDownloader(context).fetchImage(imagePortrait);
        }
        if(!TextUtils.isEmpty(btnReplay)) {
            new ImageDownloader(context).fetchImage(btnReplay);
        }
        if(!TextUtils.isEmpty(btnSoundOff)) {
            new ImageDownloader(context).fetchImage(btnSoundOff);
        }
        if(!TextUtils.isEmpty(btnSoundOn)) {
            new ImageDownloader(context).fetchImage(btnSoundOn);
        }
        if(!TextUtils.isEmpty(btnClose)) {
            new ImageDownloader(context).fetchImage(btnClose);
        }
        if(!TextUtils.isEmpty(video)) {
            // The video URL goes through prefetch rather than fetchImage, unlike the image and
            // button URLs above.
            new ImageDownloader(context).prefetch(video);
        }

        AdCacheManager.getInstance().put(adId, interstitial);
        reportReceived(adId, interstitial.getFetchId());

        return interstitial;
    }

    private void reportReceived(String adId, String fetchId)
    {
        // The fetch id comes from the stored model, and the context is the one given to the
        // constructor.
        new ReportSender().reportEvent(context, Rm.AdUnit.INTERSTITIAL, adId, fetchId, AdEvent.AD_RECEIVED);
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
                    .withAdUnit(Rm.AdUnit.INTERSTITIAL)
                    .withLocation("createAndStoreModel2")
                    .withPlacementId(adId)
                    .build()
                    .send();
            // The parse failure is reported under the "createAndStoreModel2" location and surfaces
            // in InterstitialCache as a CacheException whose text reaches the listener.
            throw new CacheException(parseErrorMessage);
        }

        try
        {
            routeResponse(response, adId);
        }
        catch(JSONException e)
        {
            // The method returns normally here, and InterstitialCache then decides the outcome
            // only from what the cache holds for this id.
            e.printStackTrace();

        }


    }
}
