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
    private ShowFixture f;
    private ActivityController<RmInterstitial> c;
    private VideoView video;
    private ShadowVideoView player;

    @Before
    public void setUp() throws Exception {
        f = new ShowFixture();
    }

    @After
    public void tearDown() {
        f.server.stop();
    }

    private void start(String id, Rm.AdUnit unit) {
        c = f.start(id, unit);
        video = find(c.get(), VideoView.class, null);
        player = shadowOf(video);
        player.setDuration(4000);
    }

    private void at(int millis) {
        video.seekTo(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private View control(String word) {
        return find(c.get(), TextView.class, word);
    }

    @Test
    public void playsTheCachedFileAndTracksItsStart() {
        f.cache("video", INTERSTITIAL);
        start("video", INTERSTITIAL);
        assertEquals(new ImageDownloader(f.app).findCachedFile(f.server.getBaseUrl() + "/media/v.mp4"), player.getVideoPath());
        assertEquals(START, player.getCurrentVideoState());
        assertTrue(f.saw("tracking impression") && f.saw("tracking creativeView") && f.saw("tracking start"));
        assertEquals(List.of("displayed"), f.told);
    }

    @Test
    public void withoutTheFileItPlaysTheUrlAndAnErrorEndsOnTheImage() {
        f.cache("video", INTERSTITIAL);
        String url = f.server.getBaseUrl() + "/media/v.mp4";
        assertTrue(new File(new ImageDownloader(f.app).findCachedFile(url)).delete());
        start("video", INTERSTITIAL);
        assertEquals(url, player.getVideoURIString());
        player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(f.saw("tracking error"));
        assertTrue(find(c.get(), ImageView.class, null).isShown());
    }

    @Test
    public void theCloseControlShowsAfterTheSkipTimeAndOnlyThenBackCloses() {
        f.cache("video", INTERSTITIAL);
        start("video", INTERSTITIAL);
        at(1000);
        assertFalse(control("Close").isShown());
        c.get().onBackPressed();
        assertFalse(c.get().isFinishing());
        c.pause().resume();
        assertEquals(START, player.getCurrentVideoState());
        assertEquals(1000, video.getCurrentPosition());
        at(2000);
        assertTrue(control("Close").isShown());
        c.pause();
        assertEquals(PAUSE, player.getCurrentVideoState());
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        assertTrue(f.saw("tracking close"));
        assertEquals(List.of("displayed", "dismissed"), f.told);
    }

    @Test
    public void theSoundToggles() {
        f.cache("video", INTERSTITIAL);
        start("video", INTERSTITIAL);
        MediaPlayer mediaPlayer = new MediaPlayer();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        control("Mute").performClick();
        assertTrue(f.saw("tracking mute"));
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        control("Unmute").performClick();
        assertTrue(f.saw("tracking unmute"));
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
    }

    @Test
    public void quartilesCompleteTheEndCardReplayAndATap() {
        f.cache("video", INTERSTITIAL);
        start("video", INTERSTITIAL);
        at(1000);
        at(2000);
        at(3000);
        assertTrue(f.saw("tracking firstQuartile") && f.saw("tracking midpoint") && f.saw("tracking thirdQuartile"));
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(f.saw("tracking complete") && f.saw("tracking companionCreativeView"));
        ImageView endCard = find(c.get(), ImageView.class, null);
        assertTrue(endCard.isShown() && !video.isShown() && control("Close").isShown());
        c.pause().resume();
        assertEquals(PAUSE, player.getCurrentVideoState());
        assertEquals(20, endCard.getDrawable().getIntrinsicWidth());
        control("Replay").performClick();
        assertTrue(video.isShown() && !endCard.isShown());
        video.performClick();
        assertTrue(f.saw("tracking click") && f.saw("click interstitial video"));
        assertEquals(List.of("displayed", "clicked"), f.told);
    }

    @Test
    public void aRewardedVideoShowsItsMessagesAndTellsWhenWatchedToTheEnd() {
        f.cache("coins", Rm.AdUnit.REWARDED_VIDEO);
        start("coins", Rm.AdUnit.REWARDED_VIDEO);
        AlertDialog preRoll = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Watch", shadowOf(preRoll).getMessage());
        c.pause().resume();
        assertFalse(player.getCurrentVideoState() == START);
        preRoll.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShowFixture.await(() -> player.getCurrentVideoState() == START));
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(List.of("displayed", "rewarded"), f.told);
        assertEquals("Earned", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
