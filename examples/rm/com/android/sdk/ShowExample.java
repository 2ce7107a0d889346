/*
 * Drives RmInterstitial under Robolectric from caching to closing. A browser entry and free-space
 * stats are registered, the local AdServer is started and AdRequest is initialized. Four
 * placements are then cached, and each is shown in turn: a printing Show listener is registered in
 * ShowRegistry, then the activity is launched with placementId and adUnit extras. Views are found
 * by type and content description through a recursive search, and video playback is driven by hand
 * through ShadowVideoView. Each wait both advances the main looper's clock and really sleeps. The
 * server field is shared with the After method that stops it.
 */
package rm.com.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import rm.com.android.sdk.a.cache.rewarded.RewardedVideoCacher;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.banner.click.ClickOverlayView;
import rm.com.android.sdk.cache.interstitial.InterstitialCache;
import rm.com.android.sdk.core.util.ShowRegistry;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.server.AdServer;

/**
 * Caches an image, an html, a video and a rewarded-video ad from the stand-in ad server, shows each
 * in RmInterstitial, and prints what the Show listener was told (and what the server saw).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowExample {

    /**
     * Kept as a field so the After method can stop the server even when the test throws partway
     * through.
     */
    private AdServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showAds() throws Exception {
        File ads = new File("examples/rm/com/android/sdk/ads");
        // The device's browser, which the requests name (DeviceInfo) and a click opens.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        // Free space for the videos that the cachers save (Robolectric reports none by default).
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
        server = new AdServer(new File(ads, "ads.json"), new File(ads, "media"));
        // start returns the base URL that every ResponseDecoder post goes to.
        ResponseDecoder.setServerUrl(server.start());
        AdRequest.initialize("example-media", "rm");

        // The three interstitial placements are cached through InterstitialCache and the rewarded
        // one through RewardedVideoCacher, all on the application context.
        for (String placement : new String[]{"image", "html", "video"}) {
            new InterstitialCache().cacheAd(RuntimeEnvironment.getApplication(), placement, cacheListener(placement));
        }
        new RewardedVideoCacher().cacheAd(RuntimeEnvironment.getApplication(), "coins", cacheListener("coins"));
        // Gives the caching work real time as well as looper time before any ad is shown.
        idle(500);

        // The image ad ("webview" mode), clicked: the server gives the click URL, opened over the ad.
        ActivityController<RmInterstitial> image = show("image", Rm.AdUnit.INTERSTITIAL);
        // The first ImageView in the content is taken to be the ad picture.
        ImageView picture = find(image, ImageView.class, null);
        System.out.println("image ad shows a " + picture.getDrawable().getIntrinsicWidth() + "x"
                + picture.getDrawable().getIntrinsicHeight() + " image");
        // The click is not handled at once. The loop below polls up to 100 times, 50 ms apart
        // (about 5 s in all), until a ClickOverlayView appears.
        picture.performClick();
        ClickOverlayView overlay = null;
        for (int i = 0; i < 100 && overlay == null; i++) {
            idle(50);
            overlay = find(image, ClickOverlayView.class, null);
        }
        // The overlay's first WebView holds the click target as its last loaded URL.
        System.out.println("overlay opened " + shadowOf(find(overlay, WebView.class, null)).getLastLoadedUrl());
        find(image, TextView.class, "Close").performClick();
        // Each activity is taken through pause, stop and destroy before the next placement is
        // shown.
        image.pause().stop().destroy();

        // The html ad: the page loads, then calls mraid.expand() and mraid.open(url), opened in the browser.
        ActivityController<RmInterstitial> html = show("html", Rm.AdUnit.INTERSTITIAL);
        WebView web = find(html, WebView.class, null);
        // This is the page as HtmlAd passed it: the ad html wrapped by MraidBridge.wrapPageHtml
        // with the mraid.js reference.
        System.out.println("html ad loads: " + shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Robolectric never finishes a load by itself, so onPageFinished is called by hand.
        // HtmlAd's client then fires viewableChange and ready into the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        System.out.println("page told: " + shadowOf(web).getLastLoadedUrl());
        // An mraid: URL goes to MraidBridge.handleCommand. HtmlAd.onExpand answers with an error
        // saying the interstitial already fills the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://expand");
        System.out.println("page told: " + shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mraid://open?url=" + Uri.encode(server.getBaseUrl() + "/media/landing.html"));
        // getNextStartedActivity returns the intent this activity started; its data is the URL
        // that was opened.
        System.out.println("browser opened " + shadowOf(html.get()).getNextStartedActivity().getData());
        html.pause().stop().destroy();

        // The video ad, played to the end (Robolectric's VideoView is moved by hand), then closed.
        ActivityController<RmInterstitial> video = show("video", Rm.AdUnit.INTERSTITIAL);
        // The 8000 ms video is stepped one second at a time inside play.
        play(video, 8000);
        find(video, TextView.class, "Close").performClick();
        video.pause().stop().destroy();

        // The rewarded video: its pre-roll message, the video, its post-roll message.
        ActivityController<RmInterstitial> rewarded = show("coins", Rm.AdUnit.REWARDED_VIDEO);
        // The rewarded ad shows its pre-roll message as a dialog, which is answered before
        // playback. The second answerMessage call takes the post-roll message.
        answerMessage();
        play(rewarded, 6000);
        answerMessage();
        find(rewarded, TextView.class, "Close").performClick();
        rewarded.pause().stop().destroy();
        // Leaves time for work posted after the last destroy to run before the After method stops
        // the server.
        idle(500);
    }

    /**
     * The Show listener is registered before the activity is built, so it is in place when
     * RmInterstitial starts. setup() takes the activity through create, start, resume and visible.
     */
    private ActivityController<RmInterstitial> show(final String placement, Rm.AdUnit adUnit) {
        System.out.println("--- showing " + placement);
        ShowRegistry.getInstance().register(placement, new RmListener.Show() {
            public void onRmAdDisplayed() {
                System.out.println(placement + ": onRmAdDisplayed");
            }

            public void onRmAdClicked() {
                System.out.println(placement + ": onRmAdClicked");
            }

            public void onRmAdDismissed() {
                System.out.println(placement + ": onRmAdDismissed");
            }

            public void onRmRewardedVideoCompleted() {
                System.out.println(placement + ": onRmRewardedVideoCompleted");
            }
        });
        // The adUnit enum travels as a Serializable extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RmInterstitial.class)
                .putExtra("placementId", placement).putExtra("adUnit", adUnit);
        return Robolectric.buildActivity(RmInterstitial.class, intent).setup();
    }

    /**
     * ShadowVideoView does not play by itself. So the duration is set, onPrepared is fired, and
     * the position is seeked in 1000 ms steps, with the close control's visibility printed at each
     * step.
     */
    private void play(ActivityController<RmInterstitial> controller, int duration) {
        VideoView video = find(controller, VideoView.class, null);
        ShadowVideoView shadow = shadowOf(video);
        // Prints the path or the URI, whichever the ad set.
        System.out.println("playing " + (shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString()));
        shadow.setDuration(duration);
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
        View close = find(controller, TextView.class, "Close");
        // The bound is inclusive, so a duration of 8000 gives nine steps, 0 through 8 s, and the
        // last one lands on the end.
        for (int position = 0; position <= duration; position += 1000) {
            video.seekTo(position);
            // Gives the activity's posted work a quarter second to run after each seek.
            idle(250);
            System.out.println("at " + position / 1000 + " s the close control is "
                    + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        // Completion is fired with a null player; the end card image and the Replay control are
        // read after it.
        shadow.getOnCompletionListener().onCompletion(null);
        System.out.println("end card shows a " + find(controller, ImageView.class, null).getDrawable().getIntrinsicWidth()
                + " wide image; replay control " + (find(controller, TextView.class, "Replay").isShown() ? "shown" : "hidden"));
        idle(200);
    }

    /**
     * Casts ShadowDialog's latest dialog to AlertDialog. It must be called right after the
     * activity has shown its message dialog.
     */
    private static void answerMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        System.out.println("message: " + message.getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private static RmListener.Cache cacheListener(final String placement) {
        return new RmListener.Cache() {
            public void onRmAdReceived() {
                System.out.println(placement + " cached");
            }

            public void onRmAdNotReceived(String reason) {
                System.out.println(placement + " not cached: " + reason);
            }
        };
    }

    /**
     * Advancing the main looper's clock alone would not wait for other threads. The real sleep
     * gives them time to post work, and the final idle runs whatever they posted.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first view of the type (with the content description, if given) in the activity's content.
     */
    private static <T extends View> T find(ActivityController<RmInterstitial> controller, Class<T> type, String description) {
        // The search starts at android.R.id.content, the root of the activity's own views.
        return find(controller.get().findViewById(android.R.id.content), type, description);
    }

    /**
     * Depth-first and pre-order: a view is tested before its children, and children are tried in
     * index order. So the first match in layout order wins.
     */
    private static <T extends View> T find(View view, Class<T> type, String description) {
        // String.valueOf turns a null content description into "null". A view without a
        // description therefore matches only when no description is asked for.
        if (type.isInstance(view) && (description == null || description.equals(String.valueOf(view.getContentDescription())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, description);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when neither the view nor any descendant matches.
        return null;
    }
}
