/*
 * Video ad data. The constructor reads the video URL, both orientation images, the skip time, the
 * button, slider and sound strings, the click handler and optional VAST tracking. It then requires
 * the video and both images. If any of those three is missing, it sends an error report tagged as
 * rewarded video with the placement and throws CacheException. VideoMessageModel extends it and
 * reads its extra keys only after this check.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.ErrorReport;

public class VideoModel extends AdModel {
    /**
     * Protected so subclasses such as VideoMessageModel can read them directly.
     */
    protected final String placement;
    protected final String imagePortrait;
    protected final String imageLandscape;
    protected final String video;
    protected final String sliderBackground;
    protected final String sliderColor;
    protected final String closeButton;
    protected final String replayButton;
    protected final String soundOn;
    protected final String soundOff;
    protected final String clickHandler;
    /**
     * Stays null when the response has no vast object, so users of getVastTracking must handle
     * null.
     */
    private VastTracking vastTracking;

    /**
     * Taken as-is from JsonUtils.getInt, with no range check.
     */
    private int videoSkipTime;

    public VideoModel(JSONObject response, String placement) throws CacheException {
        super(response, placement);

        videoSkipTime = JsonUtils.getInt(response, "videoSkipTime");
        this.placement = placement;
        imagePortrait = JsonUtils.getString(response, "imagePortrait");
        imageLandscape = JsonUtils.getString(response, "imageLandscape");
        video = JsonUtils.getString(response, "video");
        sliderBackground = JsonUtils.getString(response, "sliderBackground");
        sliderColor = JsonUtils.getString(response, "sliderColor");
        closeButton = JsonUtils.getString(response, "closeButton");
        replayButton = JsonUtils.getString(response, "replayButton");
        soundOn = JsonUtils.getString(response, "soundOn");
        soundOff = JsonUtils.getString(response, "soundOff");
        clickHandler = JsonUtils.getString(response, "clickHandler");
        // getObject can return null here, which the next check handles by leaving vastTracking
        // unset.
        JSONObject vast = JsonUtils.getObject(response, "vast");

        if (vast != null) {
            vastTracking = new VastTracking(vast);
        }

        // Unlike interstitials, both orientations are required: imageLandscape set with
        // imagePortrait empty fails.
        if (SdkUtils.isNullOrEmpty(video) || SdkUtils.isNullOrEmpty(imagePortrait) || SdkUtils.isNullOrEmpty(imageLandscape)) {
            // Every VideoModel, subclasses included, reports under the rewarded-video ad unit.
            new ErrorReport(new Exception()).withAdUnit(Rm.AdUnit.REWARDED_VIDEO).withLocation("createModelVideo").withPlacementId(placement).build().send();
            throw new CacheException("Not received");
        }
    }


    public String getImagePortrait() {
        return imagePortrait;
    }

    public String getImageLandscape() {
        return imageLandscape;
    }

    public String getFetchId() {
        return fetchId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getClickHandler() {
        return clickHandler;
    }

    public String getCloseButton() {
        return closeButton;
    }

    public String getVideo() {
        return video;
    }

    public String getSliderColor() {
        return sliderColor;
    }

    public String getSliderBackground() {
        return sliderBackground;
    }

    public String getReplayButton() {
        return replayButton;
    }

    public String getSoundOn() {
        return soundOn;
    }

    public String getSoundOff() {
        return soundOff;
    }

    public int getVideoSkipTime() {
        return videoSkipTime;
    }

    /**
     * Returns null when the response had no vast object.
     */
    public VastTracking getVastTracking() {
        return vastTracking;
    }
}
