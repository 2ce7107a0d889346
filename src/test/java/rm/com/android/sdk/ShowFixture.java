/*
 * Prepares a temporary directory with two PNGs, a one-byte video and an ads.json of five ads,
 * serves it through an AdServer whose address goes to ResponseDecoder, and registers a browser for
 * http VIEW intents plus file-system figures for the files directory. Tests call cache to download
 * a placement's ad, start to register this object as the placement's Show listener and build
 * RmInterstitial with placementId and adUnit extras, or show to do both in that order. Each
 * callback appends its name to told. await and saw poll while idling the main looper, and find
 * searches a view tree.
 */
package rm.com.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import rm.com.android.sdk.a.cache.rewarded.RewardedVideoCacher;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.cache.interstitial.InterstitialCache;
import rm.com.android.sdk.core.util.ShowRegistry;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.server.AdServer;

/** The stand-in ad server with an ad of each kind; RmInterstitial shown on one; what the Show listener was told. */
public class ShowFixture implements RmListener.Show {
    /**
     * Callback names in arrival order, one entry per call.
     */
    public final List<String> told = new ArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();
    public final AdServer server;

    public ShowFixture() throws Exception {
        // Each fixture gets its own temporary directory, so one test's files never reach another.
        File dir = Files.createTempDirectory("ads").toFile();
        // Portrait is 20x30 and landscape 30x20, so tests identify the shown image by its width.
        png(new File(dir, "p.png"), 20, 30);
        png(new File(dir, "l.png"), 30, 20);
        Files.write(new File(dir, "v.mp4").toPath(), new byte[]{1});
        StringBuilder vast = new StringBuilder();
        // Builds the VAST tracking object with one entry per event, each pointing at
        // {base}/track/<event>; the first entry opens the brace and later ones get a leading
        // comma, e.g. {'impression':['{base}/track/impression'],'creativeView':[...]. The closing
        // brace is added in the video string.
        for (String event : "impression creativeView start firstQuartile midpoint thirdQuartile complete mute unmute close click companionCreativeView error".split(" "))
            vast.append(vast.length() == 0 ? "{" : ",").append("'").append(event).append("':['{base}/track/").append(event).append("']");
        // The {base} placeholders stay in the file; tests expect them back as the server's base
        // URL.
        String image = "'campaignId':'c','clickUrl':'{base}/go','imagePortrait':'{base}/media/p.png','imageLandscape':'{base}/media/l.png'";
        String video = image + ",'video':'{base}/media/v.mp4','videoSkipTime':2,'vast':" + vast + "}";
        // The last interstitial entry and the rewarded entry have no placementId; tests fetch
        // "image" and "coins" through them, as no entry names those placements.
        String ads = "{'settings':{},'ads':[{'adUnit':'interstitial','placementId':'html','ad':{'campaignId':'c','html':'<p>ad</p>'}},"
                + "{'adUnit':'interstitial','placementId':'webview','ad':{" + image + ",'clickHandler':'webview'}},"
                + "{'adUnit':'interstitial','placementId':'video','ad':{" + video + "}},"
                + "{'adUnit':'rewardedVideo','ad':{" + video + ",'preRollMessage':'Watch','postRollMessage':'Earned'}},"
                + "{'adUnit':'interstitial','ad':{" + image + "}}]}";
        // Single quotes keep the Java literal readable; they are swapped for double quotes so the
        // file is valid JSON.
        Files.write(new File(dir, "ads.json").toPath(), ads.replace('\'', '"').getBytes("UTF-8"));
        server = new AdServer(new File(dir, "ads.json"), dir);
        // start returns the server's address, which becomes the base URL ResponseDecoder uses.
        ResponseDecoder.setServerUrl(server.start());
        AdRequest.initialize("media", "rm");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Registers a browser activity for http VIEW intents in Robolectric's package manager, so
        // click URLs have an activity to resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        // Registers StatFs figures of 1000 total, free and available blocks for the files
        // directory, so space queries on it return nonzero values.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
    }

    /**
     * Writes a blank ARGB bitmap of the given size as PNG; the quality argument of 100 does not
     * affect lossless PNG.
     */
    private static void png(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void cache(String placementId, Rm.AdUnit unit) {
        // Rewarded video goes through RewardedVideoCacher and every other unit through
        // InterstitialCache; both get null as their third argument.
        if (unit == Rm.AdUnit.REWARDED_VIDEO) new RewardedVideoCacher().cacheAd(app, placementId, null);
        else new InterstitialCache().cacheAd(app, placementId, null);
    }

    public ActivityController<RmInterstitial> start(String placementId, Rm.AdUnit unit) {
        // Registration comes before the build, so the listener is in place when setup() drives the
        // activity through create, start and resume.
        ShowRegistry.getInstance().register(placementId, this);
        Intent intent = new Intent(app, RmInterstitial.class).putExtra("placementId", placementId).putExtra("adUnit", unit);
        return Robolectric.buildActivity(RmInterstitial.class, intent).setup();
    }

    public ActivityController<RmInterstitial> show(String placementId, Rm.AdUnit unit) {
        // Caching comes first because start immediately runs the activity's lifecycle.
        cache(placementId, unit);
        return start(placementId, unit);
    }

    /** Whether the server printed a line holding the text, within five seconds. */
    public boolean saw(String text) {
        // Matches substrings of whole printed lines, so saw("tracking start") accepts any line
        // containing that text.
        return await(() -> server.lines().stream().anyMatch(line -> line.contains(text)));
    }

    public static boolean await(BooleanSupplier condition) {
        // 200 rounds with a 25 ms sleep give about five seconds; each round idles the main looper
        // before checking, so posted work runs first. A timeout or an interrupt returns false
        // rather than throwing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException exception) {
                return false;
            }
        }
        return false;
    }

    /** The first view of the type, with the content description if given, in the activity or under the view. */
    public static <T extends View> T find(Object container, Class<T> type, String description) {
        // An Activity is searched from its content view; anything else must be a View, or the cast
        // throws ClassCastException.
        View view = container instanceof Activity ? ((Activity) container).findViewById(android.R.id.content) : (View) container;
        // String.valueOf turns a missing content description into "null", so a view without one
        // matches only when description is null or the text "null".
        if (type.isInstance(view) && (description == null || description.equals(String.valueOf(view.getContentDescription()))))
            return type.cast(view);
        // Depth-first in child index order, so the first match in that order wins; null when
        // nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, description);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public void onRmAdDisplayed() {
        told.add("displayed");
    }

    @Override
    public void onRmAdClicked() {
        told.add("clicked");
    }

    @Override
    public void onRmAdDismissed() {
        told.add("dismissed");
    }

    @Override
    public void onRmRewardedVideoCompleted() {
        told.add("rewarded");
    }
}
