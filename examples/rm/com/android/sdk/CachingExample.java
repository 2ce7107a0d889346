/*
 * Runs the whole caching path against a local AdServer started from the ads directory.
 * ResponseDecoder is pointed at the server's URL, and the Robolectric activity gets a browser
 * entry and free-space stats before AdRequest is initialized. Each cacher is then started with a
 * printing listener: banner, three interstitial kinds, link, two native types and rewarded video.
 * After the main looper is drained, the stored interstitials and the rewarded video are read back
 * from the AdCacheManager singleton. The server is then stopped and one more link fetch is made.
 */
package rm.com.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import rm.com.android.sdk.a.cache.nativead.NativeAdCacher;
import rm.com.android.sdk.a.cache.rewarded.RewardedVideoCacher;
import rm.com.android.sdk.a.images.ImageDownloader;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.banner.cache.BannerCacheLoader;
import rm.com.android.sdk.cache.interstitial.InterstitialCache;
import rm.com.android.sdk.cache.link.LinkCache;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.server.AdServer;

/**
 * Starts the stand-in ad server with the example ads (examples/rm/com/android/sdk/ads) and caches each ad unit,
 * printing what each listener was told and what was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class CachingExample {

    @Test
    public void cacheEachAdUnit() throws Exception {
        File ads = new File("examples/rm/com/android/sdk/ads");
        AdServer server = new AdServer(new File(ads, "ads.json"), new File(ads, "media"));
        // start returns the base URL that ResponseDecoder posts every request to. It must be set
        // before any cacher runs; otherwise send falls back to the rm.server.url property or finds
        // no address.
        String url = server.start();
        ResponseDecoder.setServerUrl(url);
        System.out.println("Ad server stand-in at " + url);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        addBrowser(activity);
        ShadowStatFs.registerStats(activity.getFilesDir(), 10000, 5000, 5000); // 20 MB free for the videos
        AdRequest.initialize("example-media", "android");

        // Each cacher gets its own listener, labelled with ad unit and placement, so each printed
        // line shows which request it answers.
        new BannerCacheLoader().cacheBanner(activity, "menu-banner", listener("banner menu-banner"));
        new InterstitialCache().cacheAd(activity, "image", listener("interstitial image"));
        new InterstitialCache().cacheAd(activity, "html", listener("interstitial html"));
        new InterstitialCache().cacheAd(activity, "video", listener("interstitial video"));
        new LinkCache().cacheAd(activity, "more-games", listener("link more-games"));
        // The native cacher also takes the native type and a 320 by 200 size.
        new NativeAdCacher().cacheAd(activity, Rm.Native.NATIVE_AD_CUSTOM, "feed", 320, 200, listener("native custom feed"));
        new NativeAdCacher().cacheAd(activity, Rm.Native.NATIVE_AD_STANDARD, "feed-html", 320, 200, listener("native standard feed-html"));
        new RewardedVideoCacher().cacheAd(activity, "coins", listener("rewarded video coins"));
        // Draining the main looper runs callbacks posted there before the stored ads are read.
        shadowOf(Looper.getMainLooper()).idle();

        // AdCacheManager is a process-wide singleton, so this is the same instance the cachers
        // filled.
        AdCacheManager cache = AdCacheManager.getInstance();
        ImageDownloader images = new ImageDownloader(activity);
        // Both image URLs of the cached interstitial are looked up through ImageDownloader;
        // describe prints "missing" for a null bitmap.
        System.out.println("Stored interstitial image: portrait " + describe(images.getBitmap(cache.getInterstitial("image").getImagePortrait()))
                + ", landscape " + describe(images.getBitmap(cache.getInterstitial("image").getImageLandscape())));
        System.out.println("Stored interstitial html: " + cache.getInterstitial("html").getHtml());
        // The video placement is read with getVideo, not getInterstitial. AdCacheManager.put for a
        // VideoModel removes any interstitial under the same id.
        System.out.println("Stored interstitial video, file " + images.findCachedFile(cache.getVideo("video").getVideo()));
        System.out.println("Stored rewarded video: \"" + cache.getRewardedVideo("coins").getPreRollMessage() + "\", file "
                + images.findCachedFile(cache.getRewardedVideo("coins").getVideo()));

        Thread.sleep(1000); // the AD_RECEIVED reports are posted on their own threads
        server.stop();
        System.out.println("Ad server stopped");
        // This fetch is made after the server stopped, so its listener line shows how the link
        // cache reports a request with no server behind the address.
        new LinkCache().cacheAd(activity, "more-games-2", listener("link more-games-2"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The reason is printed inside quotes, so an empty reason stays visible in the output.
     */
    private static RmListener.Cache listener(String name) {
        return new RmListener.Cache() {
            @Override
            public void onRmAdReceived() {
                System.out.println(name + ": onRmAdReceived()");
            }

            @Override
            public void onRmAdNotReceived(String reason) {
                System.out.println(name + ": onRmAdNotReceived(\"" + reason + "\")");
            }
        };
    }

    private static String describe(Bitmap bitmap) {
        // A 320 by 480 bitmap prints as "320x480".
        return bitmap == null ? "missing" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** DeviceInfo reports the app that opens web links; the emulated device has none until one is added. */
    static void addBrowser(Activity activity) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "example.browser";
        browser.activityInfo.name = "example.browser.Main";
        // The browser is registered for an ACTION_VIEW intent on a bare http URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
    }
}
