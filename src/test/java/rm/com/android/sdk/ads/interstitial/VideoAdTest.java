/*
 * Plays the fixture's "video" interstitial and the rewarded "coins" ad in RmInterstitial, driving
 * Robolectric's ShadowVideoView by hand. start() builds the activity, finds its VideoView and
 * fixes the duration at 4000 ms, and at() seeks and lets 300 ms of main-looper time pass. Error,
 * completion and prepared listeners are invoked directly to simulate playback events. Assertions
 * read the player state, the visible controls, the Show callbacks in told and the server's
 * tracking lines.
 */
package rm.com.android.sdk.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.Rm.AdUnit.INTERSTITIAL;
import static rm.com.android.sdk.ShowFixture.find;
import static org.robolectric.shadows.ShadowVideoView.PAUSE;
import static org.robolectric.shadows.ShadowVideoView.START;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.ShowFixture;
import rm.com.android.sdk.a.images.ImageDownloader;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private ShowFixture fixture;
    private ActivityController<RmInterstitial> controller;
    private VideoView video;
    private ShadowVideoView player;

    @Before
    public void setUp() throws Exception {
        fixture = new ShowFixture();
    }

    @After
    public void tearDown() {
        fixture.server.stop();
    }

    private void start(String placementId, Rm.AdUnit unit) {
        controller = fixture.start(placementId, unit);
        video = find(controller.get(), VideoView.class, null);
        player = shadowOf(video);
        // A 4000 ms duration puts the first quartile, midpoint and third quartile at 1000, 2000
        // and 3000 ms.
        player.setDuration(4000);
    }

    private void at(int millis) {
        video.seekTo(millis);
        // Idling 300 ms of looper time lets delayed work the activity posted on the main looper
        // see the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private View control(String word) {
        // Controls are TextViews found by content description, such as "Close", "Mute" or
        // "Replay".
        return find(controller.get(), TextView.class, word);
    }

    @Test
    public void playsTheCachedFileAndTracksItsStart() {
        fixture.cache("video", INTERSTITIAL);
        start("video", INTERSTITIAL);
        // A cached file is played from the path ImageDownloader reports for its URL.
        assertEquals(new ImageDownloader(fixture.app).findCachedFile(fixture.server.getBaseUrl() + "/media/v.mp4"), player.getVideoPath());
        assertEquals(START, player.getCurrentVideoState());
        assertTrue(fixture.saw("tracking impression") && fixture.saw("tracking creativeView") && fixture.saw("tracking start"));
        assertEquals(List.of("displayed"), fixture.told);
    }

    @Test
    public void withoutTheFileItPlaysTheUrlAndAnErrorEndsOnTheImage() {
        fixture.cache("video", INTERSTITIAL);
        String url = fixture.server.getBaseUrl() + "/media/v.mp4";
        // Removes the cached file so the activity has to fall back; delete() must succeed or the
        // test stops here.
        assertTrue(new File(new ImageDownloader(fixture.app).findCachedFile(url)).delete());
        start("video", INTERSTITIAL);
        // The fallback plays the remote URL as a URI rather than a file path.
        assertEquals(url, player.getVideoURIString());
        // A playback error must send VAST error tracking and leave the image showing.
        player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(fixture.saw("tracking error"));
        assertTrue(find(controller.get(), ImageView.class, null).isShown());
    }

    @Test
    public void theCloseControlShowsAfterTheSkipTimeAndOnlyThenBackCloses() {
        fixture.cache("video", INTERSTITIAL);
        start("video", INTERSTITIAL);
        // At 1000 ms the fixture's videoSkipTime of 2 seconds has not passed, so Close is hidden
        // and back is ignored.
        at(1000);
        assertFalse(control("Close").isShown());
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // Pausing and resuming must restart playback from the same 1000 ms position.
        controller.pause().resume();
        assertEquals(START, player.getCurrentVideoState());
        assertEquals(1000, video.getCurrentPosition());
        at(2000);
        assertTrue(control("Close").isShown());
        // Pause moves the player to PAUSE; back after the skip time finishes the activity, sends
        // close tracking and reports dismissed.
        controller.pause();
        assertEquals(PAUSE, player.getCurrentVideoState());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertTrue(fixture.saw("tracking close"));
        assertEquals(List.of("displayed", "dismissed"), fixture.told);
    }

    @Test
    public void theSoundToggles() {
        fixture.cache("video", INTERSTITIAL);
        start("video", INTERSTITIAL);
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Hands the activity a MediaPlayer so muting acts on a player whose volume can be read.
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        control("Mute").performClick();
        assertTrue(fixture.saw("tracking mute"));
        // Mute sets volume 0 and Unmute restores 1; after the first click the control is found by
        // the description "Unmute".
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        control("Unmute").performClick();
        assertTrue(fixture.saw("tracking unmute"));
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
    }

    @Test
    public void quartilesCompleteTheEndCardReplayAndATap() {
        fixture.cache("video", INTERSTITIAL);
        start("video", INTERSTITIAL);
        // Seeks to 1000, 2000 and 3000 ms cross the three quartile marks of the 4000 ms video in
        // order.
        at(1000);
        at(2000);
        at(3000);
        assertTrue(fixture.saw("tracking firstQuartile") && fixture.saw("tracking midpoint") && fixture.saw("tracking thirdQuartile"));
        // Completion shows the end card: the portrait image, with the video hidden and Close
        // visible.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(fixture.saw("tracking complete") && fixture.saw("tracking companionCreativeView"));
        ImageView endCard = find(controller.get(), ImageView.class, null);
        assertTrue(endCard.isShown() && !video.isShown() && control("Close").isShown());
        // Pausing and resuming on the end card must leave the video paused, not restart it.
        controller.pause().resume();
        assertEquals(PAUSE, player.getCurrentVideoState());
        assertEquals(20, endCard.getDrawable().getIntrinsicWidth());
        // Replay brings the video back over the end card; a tap on the video then reaches the
        // tracker, the server log and the listener.
        control("Replay").performClick();
        assertTrue(video.isShown() && !endCard.isShown());
        video.performClick();
        assertTrue(fixture.saw("tracking click") && fixture.saw("click interstitial video"));
        assertEquals(List.of("displayed", "clicked"), fixture.told);
    }

    @Test
    public void aRewardedVideoShowsItsMessagesAndTellsWhenWatchedToTheEnd() {
        fixture.cache("coins", Rm.AdUnit.REWARDED_VIDEO);
        start("coins", Rm.AdUnit.REWARDED_VIDEO);
        // The rewarded ad opens a dialog with its preRollMessage "Watch" before playing.
        AlertDialog preRoll = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Watch", shadowOf(preRoll).getMessage());
        // While the pre-roll dialog is up, resuming must not start playback; only the positive
        // button does, and asynchronously, hence await.
        controller.pause().resume();
        assertFalse(player.getCurrentVideoState() == START);
        preRoll.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShowFixture.await(() -> player.getCurrentVideoState() == START));
        // Completing the rewarded video reports "rewarded" with no dismissed and shows the
        // postRollMessage "Earned".
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(List.of("displayed", "rewarded"), fixture.told);
        assertEquals("Earned", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
