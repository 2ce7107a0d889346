/*
 * Holds the tracking URL lists of a VAST payload, one list per playback or interaction event. The
 * constructor turns each named JSON array of the given object into a string list with JsonUtils.
 * The getters return those same list objects, so a caller that changes a returned list changes
 * what later callers see. No field is checked, and what a missing key gives depends on JsonUtils.
 */
package rm.com.android.sdk.ad.model;

import java.util.ArrayList;

import org.json.JSONObject;

import rm.com.android.sdk.cache.JsonUtils;

public class VastTracking {
    /**
     * Each field holds the URLs for the event named by the JSON key it was read from. For example,
     * firstQuartile and thirdQuartile mark the 25% and 75% points of playback in VAST.
     */
    private ArrayList<String> creativeView;
    private ArrayList<String> start;
    private ArrayList<String> midpoint;
    private ArrayList<String> firstQuartile;
    private ArrayList<String> thirdQuartile;
    private ArrayList<String> complete;
    private ArrayList<String> mute;
    private ArrayList<String> unmute;
    private ArrayList<String> resume;
    private ArrayList<String> close;
    private ArrayList<String> click;
    private ArrayList<String> impression;
    private ArrayList<String> companionCreativeView;
    private ArrayList<String> error;

    /**
     * VideoModel calls this only when the response has a vast object, so vast is non-null on that
     * path.
     */
    public VastTracking(JSONObject vast) {
        creativeView = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "creativeView"));
        start = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "start"));
        midpoint = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "midpoint"));
        firstQuartile = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "firstQuartile"));
        thirdQuartile = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "thirdQuartile"));
        complete = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "complete"));
        mute = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "mute"));
        unmute = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "unmute"));
        resume = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "resume"));
        close = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "close"));
        click = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "click"));
        impression = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "impression"));
        companionCreativeView = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "companionCreativeView"));
        error = JsonUtils.toStringList(JsonUtils.getJSONArray(vast, "error"));
    }

    /**
     * Returns the list read from the "error" key, not an exception or status.
     */
    public ArrayList<String> getError() {
        return error;
    }

    public ArrayList<String> getCompanionCreativeView() {
        return companionCreativeView;
    }

    public ArrayList<String> getCreativeView() {
        return creativeView;
    }

    public ArrayList<String> getStart() {
        return start;
    }

    public ArrayList<String> getMidpoint() {
        return midpoint;
    }

    public ArrayList<String> getFirstQuartile() {
        return firstQuartile;
    }

    public ArrayList<String> getThirdQuartile() {
        return thirdQuartile;
    }

    public ArrayList<String> getComplete() {
        return complete;
    }

    public ArrayList<String> getMute() {
        return mute;
    }

    public ArrayList<String> getUnmute() {
        return unmute;
    }

    public ArrayList<String> getResume() {
        return resume;
    }

    public ArrayList<String> getClose() {
        return close;
    }

    public ArrayList<String> getClick() {
        return click;
    }

    public ArrayList<String> getImpression() {
        return impression;
    }
}
