/*
 * Checks the validation in the ad model constructors: each test builds a JSON ad with ad(), and
 * made() turns construction into "made" or the CacheException's toString, so failures are compared
 * by message text. Banners need an image or html, interstitials html or one image, native ads
 * their fields unless html is given, and video both images besides the video. ClickModel and
 * BannerModel also show that both ids are required.
 */
package rm.com.android.sdk.ad.model;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rm.com.android.sdk.cache.error.CacheException;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * Expected text when a model has neither a usable image nor html; an empty string counts as
     * missing.
     */
    static final String NONE = "No image or html was received";
    /**
     * Full native field set, starting with a comma so it can follow the ids inside ad().
     */
    static final String NATIVE = ",'title':'t','market':'m','description':'d','iconImageUrl':'i','mainImageUrl':'i',"
            + "'callToAction':'c','ratingUsers':3,'ratingStars':4.5,'price':1.99";
    static final String VIDEO = ",'video':'v','imagePortrait':'p','imageLandscape':'l','vast':{'start':['s']}";

    static JSONObject ad(String fields) throws Exception {
        // Every ad has fetchId f and campaignId c; fields must be empty or start with a comma.
        return new JSONObject("{'fetchId':'f','campaignId':'c'" + fields + "}");
    }

    /**
     * Exceptions other than CacheException propagate and fail the test.
     */
    static String made(Callable<?> model) throws Exception {
        try {
            model.call();
            return "made";
        } catch (CacheException exception) {
            return exception.toString();
        }
    }

    @Test
    public void adNeedsBothIds() throws Exception {
        // A missing campaignId or a missing fetchId both give "Not received".
        assertEquals("Not received", made(() -> new ClickModel(new JSONObject("{'fetchId':'f'}"), "p")));
        assertEquals("Not received", made(() -> new BannerModel(new JSONObject("{'campaignId':'c','image':'i'}"), "p")));
        // With no clickHandler field the model reports "browser".
        assertEquals("browser", new ClickModel(ad(""), "p").getClickHandler());
    }

    @Test
    public void bannerNeedsImageOrHtml() throws Exception {
        assertEquals(NONE, made(() -> new BannerModel(ad(",'image':''"), "p")));
        assertEquals("made", made(() -> new BannerModel(ad(",'html':'<b>'"), "p")));
    }

    @Test
    public void interstitialNeedsHtmlOrOneImage() throws Exception {
        assertEquals(NONE, made(() -> new InterstitialModel(ad(",'html':''"), "p")));
        // One empty image alone fails; a non-empty portrait with an empty landscape passes.
        assertEquals(NONE, made(() -> new InterstitialModel(ad(",'imageLandscape':''"), "p")));
        assertEquals("made", made(() -> new InterstitialModel(ad(",'imageLandscape':'','imagePortrait':'p'"), "p")));
    }

    @Test
    public void nativeFieldsAreCheckedUnlessHtml() throws Exception {
        assertEquals(1.99, new NativeModel(ad(NATIVE), "p").getPrice(), 0);
        assertEquals(NONE, made(() -> new NativeModel(ad(NATIVE + ",'callToAction':''"), "p")));
        assertEquals("made", made(() -> new NativeModel(ad(",'html':'<b>'"), "p")));
    }

    @Test
    public void videoNeedsVideoAndBothImages() throws Exception {
        // Video failures use a different message from NONE: an empty landscape image gives "Not
        // received".
        assertEquals("Not received", made(() -> new VideoModel(ad(VIDEO + ",'imageLandscape':''"), "p")));
        VideoMessageModel video = new VideoMessageModel(ad(VIDEO + ",'preRollMessage':'hi'"), "p");
        // Start keeps its one URL while the absent complete tracking comes back as an empty list,
        // printed as [].
        assertEquals("[s] [] hi", video.getVastTracking().getStart() + " " + video.getVastTracking().getComplete() + " " + video.getPreRollMessage());
    }
}
