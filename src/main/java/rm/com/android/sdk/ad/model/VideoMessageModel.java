/*
 * Video ad that adds pre-roll and post-roll messages. All required-field checks come from
 * VideoModel and AdModel, so these two texts can be empty without failing the parse.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.error.CacheException;

public class VideoMessageModel extends VideoModel {
    private String preRollMessage;
    private String postRollMessage;

    public VideoMessageModel(JSONObject response, String placement) throws CacheException {
        super(response, placement);
        // Runs only after the super constructor succeeds, because any failure there throws before
        // this line.
        preRollMessage = JsonUtils.getString(response, "preRollMessage");
        postRollMessage = JsonUtils.getString(response, "postRollMessage");
    }

    public String getPreRollMessage() {
        return preRollMessage;
    }

    public String getPostRollMessage() {
        return postRollMessage;
    }
}
