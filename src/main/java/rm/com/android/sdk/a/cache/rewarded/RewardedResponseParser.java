/*
 * Parses rewarded video fetch text and applies its settings. Each non-empty asset URL goes to its
 * own ImageDownloader, the video through prefetch and the images through fetchImage. The
 * VideoMessageModel is then stored in AdCacheManager, and after that AD_RECEIVED is reported. A
 * JSON syntax error and a JSONException raised while building the model both become CacheException
 * with the same parse message, while other exceptions propagate to RewardedVideoCacher. Unlike the
 * native parser, there is no content check, so a model is stored even when no asset URL is
 * present.
 */
package rm.com.android.sdk.a.cache.rewarded;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.a.images.ImageDownloader;
import rm.com.android.sdk.a.cache.report.ReportSender;
import rm.com.android.sdk.ad.model.VideoMessageModel;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.SettingsParser;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class RewardedResponseParser {

    private Context context;

    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Fullscreen fetch response cannot be null";
    private final String missingImageMessage = "No image or html was received";
    private final String missingMediaMessage = "No video or image was received";

    public RewardedResponseParser(Context context) {
        this.context = context;
    }

    /**
     * Invalid JSON throws, and so does a JSON error inside createModel, after it is printed.
     */
    public void processResponse(String fetchResponse,
                                           String placementId,
                                           RmListener.Cache fullscreenAdCacheListener) throws CacheException {

        JSONObject fetchResponseObject = null;

        try {
            // A syntax error is reported remotely with location "createAndStoreModel5"; a
            // JSONException from createModel below is only printed.
            fetchResponseObject = new JSONObject(fetchResponse);
        } catch (JSONException e) {
            e.printStackTrace();

            new ErrorReport(e)
                    .withAdUnit(Rm.AdUnit.REWARDED_VIDEO)
                    .withLocation("createAndStoreModel5")
                    .withPlacementId(placementId)
                    .build()
                    .send();

            throw new CacheException(parseErrorMessage);
        }

        try {
            // The returned model is not used here; createModel has already stored and reported it.
            createModel(fetchResponseObject, placementId);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new CacheException(parseErrorMessage);
        }
    }

    private VideoMessageModel createModel(JSONObject fetchResponse, String placementId) throws CacheException, JSONException {

        // Settings are applied before the "ad" object is read, so they take effect even if
        // building the model throws.
        SettingsParser.parse(JsonUtils.getObject(fetchResponse, "settings"));

        JSONObject responseBody = JsonUtils.getObject(fetchResponse, "ad");

        // Each asset value is checked with isNullOrEmpty below, so a null or empty entry just
        // skips its download.
        String imageLandscape = JsonUtils.getString(responseBody, "imageLandscape");
        String imagePortrait = JsonUtils.getString(responseBody, "imagePortrait");
        String videoString = JsonUtils.getString(responseBody, "video");
        String replayButton = JsonUtils.getString(responseBody, "replayButton");
        String soundOn = JsonUtils.getString(responseBody, "soundOn");
        String soundOff = JsonUtils.getString(responseBody, "soundOff");
        String closeButton = JsonUtils.getString(responseBody, "closeButton");


        // The model is built from the whole ad object before any download is started.
        VideoMessageModel videoMessageModel = new VideoMessageModel(responseBody, placementId);

        if (!SdkUtils.isNullOrEmpty(imageLandscape)) {
            // Each asset gets a new ImageDownloader, and the downloads are started one by one in
            // this order.
            new ImageDownloader(context).fetchImage(imageLandscape);
        }

        if (!SdkUtils.isNullOrEmpty(imagePortrait)) {
            new ImageDownloader(context).fetchImage(imagePortrait);
        }

        if (!SdkUtils.isNullOrEmpty(replayButton)) {
            new ImageDownloader(context).fetchImage(replayButton);
        }

        if (!SdkUtils.isNullOrEmpty(soundOff)) {
            new ImageDownloader(context).fetchImage(soundOff);
        }

        if (!SdkUtils.isNullOrEmpty(soundOn)) {
            new ImageDownloader(context).fetchImage(soundOn);
        }

        if (!SdkUtils.isNullOrEmpty(closeButton)) {
            new ImageDownloader(context).fetchImage(closeButton);
        }

        if (!SdkUtils.isNullOrEmpty(videoString)) {
            // The video goes through prefetch rather than fetchImage.
            new ImageDownloader(context).prefetch(videoString);
        }

        Log.e("videovideo", videoMessageModel.getVideo());
        // The model is stored no matter how many downloads were started.
        AdCacheManager.getInstance().storeRewardedVideo(placementId, videoMessageModel);


        // The report follows storage, so a throw while storing skips it.
        reportCached(placementId, videoMessageModel.getFetchId());

        return videoMessageModel;
    }

    /**
     * reportEvent returns at once; the AD_RECEIVED event is sent on its own thread.
     */
    private void reportCached(String placementId, String fetchId) {
        new ReportSender().reportEvent(context, Rm.AdUnit.REWARDED_VIDEO, placementId,
                fetchId, AdEvent.AD_RECEIVED);
    }
}
