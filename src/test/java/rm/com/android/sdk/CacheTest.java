/*
 * Runs every cacher against a local AdServer that serves the example ads.json and media files.
 * Listener results arrive on the main looper and are read through told(). Cached ads are checked
 * in the AdCacheManager singleton and downloaded files through ImageDownloader. Events and reports
 * sent back are checked in the lines the server prints. setUp points ResponseDecoder at the new
 * server and makes an http VIEW intent resolvable. It registers storage figures for the files
 * directory and initializes AdRequest before any cacher runs.
 */
package rm.com.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import rm.com.android.sdk.a.cache.nativead.NativeAdCacher;
import rm.com.android.sdk.a.cache.report.ReportSender;
import rm.com.android.sdk.a.cache.rewarded.RewardedVideoCacher;
import rm.com.android.sdk.a.images.ImageDownloader;
import rm.com.android.sdk.ad.model.ClickModel;
import rm.com.android.sdk.ad.service.AdCacheHelper;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.banner.cache.BannerCacheLoader;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.ErrorReport;
import rm.com.android.sdk.cache.SettingsParser;
import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.cache.interstitial.InterstitialCache;
import rm.com.android.sdk.cache.interstitial.InterstitialResponseHandler;
import rm.com.android.sdk.cache.link.LinkCache;
import rm.com.android.sdk.cache.link.LinkResponseHandler;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.server.AdServer;

/** Each cacher against the ad server stand-in, serving the example ads. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    static final File ADS = new File("examples/rm/com/android/sdk/ads");
    /**
     * A process-wide singleton, so ads cached in one test can still be present in the next;
     * assertions use placement ids unique to each test.
     */
    final AdCacheManager cache = AdCacheManager.getInstance();
    final List<String> told = new ArrayList<>();
    final RmListener.Cache listener = new RmListener.Cache() {
        @Override
        public void onRmAdReceived() {
            told.add("received");
        }

        @Override
        public void onRmAdNotReceived(String reason) {
            told.add(reason);
        }
    };
    AdServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(new File(ADS, "ads.json"), new File(ADS, "media"));
        // start() returns the base url, and every request made during the test goes to it.
        ResponseDecoder.setServerUrl(server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this resolve info the shadow package manager would find no activity for an http
        // VIEW intent.
        addBrowser(activity);
        // StatFs on the files directory then reports 10000 blocks with 5000 free and available
        // instead of nothing.
        ShadowStatFs.registerStats(activity.getFilesDir(), 10000, 5000, 5000);
        AdRequest.initialize("test-media", "android");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void addBrowser(Activity activity) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "example.browser";
        browser.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
    }

    String told() {
        // Results are posted to the main looper, so idling it is what delivers them into the list.
        shadowOf(Looper.getMainLooper()).idle();
        return told.toString();
    }

    void assertServerPrinted(String start) throws InterruptedException {
        // Events reach the server asynchronously, so it polls up to 100 times at 50 ms, about 5
        // seconds, before the final assertion prints every line seen.
        for (int i = 0; i < 100 && server.lines().stream().noneMatch(line -> line.startsWith(start)); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.lines().toString(), server.lines().stream().anyMatch(line -> line.startsWith(start)));
    }

    boolean hasFile(String url) {
        return new ImageDownloader(activity).findCachedFile(url) != null;
    }

    @Test
    public void bannerIsCachedAndTheListenerToldOnTheMainLooper() throws Exception {
        new BannerCacheLoader().cacheBanner(activity, "b1", listener);
        // The listener must not be called before the main looper runs, which proves the result is
        // posted and not delivered on the calling thread.
        assertTrue(told.isEmpty());
        assertEquals("[received]", told());
        assertTrue(cache.hasAd("b1"));
        assertTrue(hasFile(server.getBaseUrl() + "/media/banner.png"));
        assertServerPrinted("event adReceived banner b1");
    }

    @Test
    public void interstitialCachesImageHtmlAndVideoAnswers() throws Exception {
        for (String placementId : new String[] {"image", "html", "video"}) {
            // The three placement ids select an image, an html and a video answer from ads.json.
            new InterstitialCache().cacheAd(activity, placementId, listener);
        }
        assertEquals("[received, received, received]", told());
        assertTrue(hasFile(cache.getInterstitial("image").getImagePortrait()));
        assertTrue(cache.getInterstitial("html").getHtml().contains("Html ad"));
        assertTrue(hasFile(cache.getVideo("video").getVideo()));
        assertServerPrinted("event adReceived interstitial video");
    }

    @Test
    public void linkIsCached() throws Exception {
        new LinkCache().cacheAd(activity, "l1", listener);
        assertEquals("[received]", told());
        assertTrue(cache.hasLink("l1"));
        assertServerPrinted("event adReceived link l1");
    }

    @Test
    public void nativeIsCachedByItsType() throws Exception {
        new NativeAdCacher().cacheAd(activity, Rm.Native.NATIVE_AD_CUSTOM, "n1", 320, 200, listener);
        new NativeAdCacher().cacheAd(activity, Rm.Native.NATIVE_AD_STANDARD, "n2", 320, 200, listener);
        assertEquals("[received, received]", told());
        assertTrue(cache.hasNativeCustom("n1") && !cache.hasNativeStandard("n1") && cache.hasNativeStandard("n2"));
        assertServerPrinted("event adReceived native n2");
    }

    @Test
    public void rewardedVideoIsCachedWithItsVideo() throws Exception {
        new RewardedVideoCacher().cacheAd(activity, "r1", listener);
        assertEquals("[received]", told());
        assertTrue(hasFile(cache.getRewardedVideo("r1").getVideo()));
        assertServerPrinted("event adReceived rewardedVideo r1");
    }

    @Test
    public void portraitOnlyImageAdGetsItsImage() throws Exception {
        String url = server.getBaseUrl() + "/media/portrait.png";
        // Bypasses the server answer: an empty landscape image with a portrait url must still lead
        // to the portrait file being downloaded.
        new InterstitialResponseHandler(activity).parseAndStore(
                "{'ad':{'fetchId':'f','campaignId':'c','imageLandscape':'','imagePortrait':'" + url + "'}}", "p1", null);
        assertTrue(hasFile(url));
    }

    @Test
    public void failedFetchTellsWhy() throws Exception {
        File empty = File.createTempFile("ads", ".json");
        // An empty ads list makes every fetch fail; stopping the server before the last link fetch
        // makes that one fail with no response at all.
        Files.write(empty.toPath(), "{'ads':[]}".getBytes());
        AdServer noAds = new AdServer(empty, ADS);
        ResponseDecoder.setServerUrl(noAds.start());
        new LinkCache().cacheAd(activity, "none", listener);
        new BannerCacheLoader().cacheBanner(activity, "none", listener);
        new InterstitialCache().cacheAd(activity, "none", listener);
        new NativeAdCacher().cacheAd(activity, Rm.Native.NATIVE_AD_CUSTOM, "none", 320, 200, listener);
        new RewardedVideoCacher().cacheAd(activity, "none", listener);
        noAds.stop();
        new LinkCache().cacheAd(activity, "none", listener);
        assertTrue(told.isEmpty());
        // The results are in call order; the interstitial cacher reports its own failure text
        // while the others send "Not received".
        assertEquals("[Not received, Not received, Caching Fullscreen failed for unkown reason, Not received, Not received, "
                + "Server response was null]", told());
        try {
            // Text that is not JSON must throw CacheException and store nothing for that
            // placement.
            new LinkResponseHandler(activity).parseAndStore("<html>", "none", null);
            fail();
        } catch (CacheException exception) {
            assertEquals("Error parsing response body into JSONObject", exception.toString());
        }
        assertFalse(cache.hasLink("none"));
        // A url the server cannot serve must leave no cached file behind.
        new ImageDownloader(activity).prefetch(server.getBaseUrl() + "/media/missing.mp4");
        assertFalse(hasFile(server.getBaseUrl() + "/media/missing.mp4"));
    }

    @Test
    public void expiredAdIsDropped() throws Exception {
        JSONObject ids = new JSONObject("{'fetchId':'f','campaignId':'c'}");
        cache.put("fresh", new ClickModel(ids, "fresh"));
        // Expiry 0 seconds applies to the ad stored next; the 5 ms sleep makes its age exceed zero
        // before checkExpiry drops it.
        SettingsParser.parse(new JSONObject("{'expiry':0}"));
        cache.put("old", new ClickModel(ids, "old"));
        Thread.sleep(5);
        AdCacheHelper.checkExpiry("old");
        // Expiry goes back to 3600 before "fresh" is checked, and this also keeps the static
        // setting from leaking into other tests.
        SettingsParser.parse(new JSONObject("{'expiry':3600}"));
        AdCacheHelper.checkExpiry("fresh");
        assertFalse(cache.hasLink("old"));
        assertTrue(cache.hasLink("fresh"));
    }

    @Test
    public void reportsReachTheServer() throws Exception {
        // The server prints a report as "error", the location and the exception class, which the
        // first assertion matches.
        new ErrorReport(new IllegalStateException()).withLocation("here").withPlacementId("p9").build().send();
        new ReportSender().logMessage("hello");
        new ReportSender().reportDevice(Rm.AdUnit.BANNER, AdEvent.TIME, "p8", "f8", "ip", "de", activity);
        assertServerPrinted("error here java.lang.IllegalStateException");
        assertServerPrinted("log hello");
        assertServerPrinted("event time banner p8");
    }
}
