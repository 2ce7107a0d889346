/*
 * Plays one video ad in the presenter's root and drives its controls from a main-thread tick that,
 * every 250 ms, checks the skip time and the VAST quartiles. addViews builds the video, end card
 * and controls, reports the impression, then plays at once or after the pre-roll dialog.
 * Completion or a playback error stops the tick and swaps to the end card, and replay swaps back.
 * onPause and onResume save and restore the position, and canClose lets back close the ad only
 * once the close control is visible.
 */
package rm.com.android.sdk.ads.interstitial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.model.VastTracking;
import rm.com.android.sdk.ad.model.VideoModel;

/**
 * A video interstitial or rewarded video: plays the cached file (else the URL), shows the close
 * control once videoSkipTime seconds have played, toggles the sound, and ends on the image as an
 * end card with a replay control. A rewarded video shows its messages before and after.
 */
class VideoAd extends ShownAd {

    /**
     * The close control and the quartile pings lag playback by up to about one period.
     */
    private static final int TICK_MS = 250;

    private final VideoModel model;
    private final String preRollMessage;
    private final String postRollMessage;
    private final VastTracking vast;
    /**
     * Bound to the main looper, so tick runs on the UI thread, where the VideoView and the
     * controls may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The tick reposts itself, so it runs until removeCallbacks is called. play clears it first,
     * so only one chain ever runs.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            progress();
            handler.postDelayed(this, TICK_MS);
        }
    };

    private VideoView video;
    private ImageView endCard;
    private TextView closeControl;
    private TextView soundControl;
    private TextView replayControl;
    private MediaPlayer player;
    private boolean started;
    private boolean watched;
    private boolean muted;
    /**
     * Counts from 0 to 3 the quartile pings sent so far, so each is sent once.
     */
    private int quartilesTracked;
    /**
     * -1 means no position is saved for onResume to go back to.
     */
    private int pausedAt = -1;

    VideoAd(InterstitialAdPresenter presenter, VideoModel model, String preRollMessage, String postRollMessage) {
        super(presenter);
        this.model = model;
        this.preRollMessage = preRollMessage;
        this.postRollMessage = postRollMessage;
        this.vast = model.getVastTracking();
    }

    @Override
    void addViews(RelativeLayout root) {
        // The video and the end card share this listener: the VAST click pings, then the
        // presenter's click handling and callback.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track(vast == null ? null : vast.getClick());
                presenter.click(model.getClickHandler(), model.getFetchId());
            }
        };
        video = new VideoView(presenter.activity);
        video.setOnClickListener(click);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player is kept only for its volume, and the current mute state is applied
                // each time a player is prepared, so a mute chosen earlier still holds.
                player = mp;
                applySound();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On a playback error the error pings are sent, the tick stops and the end card
                // shows with close and replay. Returning true marks the error as handled, so the
                // completion listener is not called: no complete ping and no reward.
                track(vast == null ? null : vast.getError());
                handler.removeCallbacks(tick);
                showEndCard();
                return true;
            }
        });
        // The cached local file is played when there is one. Otherwise the video streams from its
        // URL.
        String file = presenter.cachedFile(model.getVideo());
        if (file != null) {
            video.setVideoPath(file);
        } else {
            video.setVideoURI(Uri.parse(model.getVideo()));
        }
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(video, videoParams);

        endCard = new ImageView(presenter.activity);
        endCard.setScaleType(ImageView.ScaleType.FIT_CENTER);
        endCard.setOnClickListener(click);
        // Hidden until completion or a playback error calls showEndCard.
        endCard.setVisibility(View.GONE);
        root.addView(endCard, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        closeControl = presenter.closeControl(root, model.getCloseButton());
        // Hidden until progress finds the skip time reached, or the end card shows.
        closeControl.setVisibility(View.GONE);
        soundControl = presenter.control(root, model.getSoundOn(), "Mute", RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.ALIGN_PARENT_LEFT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSound();
                    }
                });
        replayControl = presenter.control(root, model.getReplayButton(), "Replay", RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.ALIGN_PARENT_BOTTOM, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replay();
                    }
                });
        replayControl.setVisibility(View.GONE);

        // The impression, the VAST impression and the creativeView pings go out here, even while
        // the pre-roll dialog still holds playback back.
        presenter.displayed(model.getFetchId());
        if (vast != null) {
            track(vast.getImpression());
            track(vast.getCreativeView());
        }
        if (TextUtils.isEmpty(preRollMessage)) {
            play();
        } else {
            // With a pre-roll message, playback and the tick start only when Play is tapped. The
            // dialog is not cancelable, so tapping outside it or pressing back does not dismiss
            // it.
            message(preRollMessage, "Play", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    play();
                }
            });
        }
    }

    private void message(String text, String button, DialogInterface.OnClickListener onClick) {
        new AlertDialog.Builder(presenter.activity)
                .setMessage(text)
                .setPositiveButton(button, onClick)
                .setCancelable(false)
                .show();
    }

    private void play() {
        video.start();
        // The start pings go out only on the first play, not on a resume or a replay.
        if (!started) {
            started = true;
            track(vast == null ? null : vast.getStart());
        }
        // Removing before posting keeps a single tick chain when play runs again on a resume or a
        // replay.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Runs while the video plays: the close control after the skip time, the quartile tracking.
     */
    private void progress() {
        int position = video.getCurrentPosition();
        // For example, a skip time of 5 shows the control at position 5000 ms or later. Nothing
        // here hides it again.
        if (closeControl.getVisibility() != View.VISIBLE && position >= model.getVideoSkipTime() * 1000) {
            closeControl.setVisibility(View.VISIBLE);
        }
        int duration = video.getDuration();
        // The long cast keeps duration times 3 from overflowing an int. Example: with a duration
        // of 20000 and a position of 10500, the loop sends the first quartile (5000) and the
        // midpoint (10000), then stops at 15000. A jump after a seek can catch up several
        // quartiles in one tick.
        while (vast != null && duration > 0 && quartilesTracked < 3
                && position >= (long) duration * (quartilesTracked + 1) / 4) {
            quartilesTracked++;
            track(quartilesTracked == 1 ? vast.getFirstQuartile()
                    : quartilesTracked == 2 ? vast.getMidpoint() : vast.getThirdQuartile());
        }
    }

    private void completed() {
        handler.removeCallbacks(tick);
        // After a replay the video completes again, but there is no second complete ping, reward
        // or post-roll message. The end card still shows.
        if (!watched) {
            watched = true;
            track(vast == null ? null : vast.getComplete());
            if (presenter.adUnit == Rm.AdUnit.REWARDED_VIDEO) {
                presenter.rewardedVideoCompleted();
            }
            if (!TextUtils.isEmpty(postRollMessage)) {
                message(postRollMessage, "OK", null);
            }
        }
        showEndCard();
    }

    private void showEndCard() {
        // The end card always reveals close, whatever the skip time, so a failed or finished video
        // can always be left.
        video.setVisibility(View.GONE);
        soundControl.setVisibility(View.GONE);
        endCard.setImageBitmap(presenter.imageFor(model.getImagePortrait(), model.getImageLandscape()));
        endCard.setVisibility(View.VISIBLE);
        replayControl.setVisibility(View.VISIBLE);
        closeControl.setVisibility(View.VISIBLE);
        track(vast == null ? null : vast.getCompanionCreativeView());
    }

    private void replay() {
        endCard.setVisibility(View.GONE);
        replayControl.setVisibility(View.GONE);
        soundControl.setVisibility(View.VISIBLE);
        video.setVisibility(View.VISIBLE);
        // Restarts from 0. quartilesTracked and started are not reset, so the replay sends no
        // start or quartile pings again.
        video.seekTo(0);
        play();
    }

    private void toggleSound() {
        muted = !muted;
        applySound();
        // The control shows what the next tap does. While muted it shows the sound-off image, or
        // the word "Unmute".
        presenter.look(soundControl, muted ? model.getSoundOff() : model.getSoundOn(), muted ? "Unmute" : "Mute");
        if (vast != null) {
            track(muted ? vast.getMute() : vast.getUnmute());
        }
    }

    private void applySound() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    private static void track(List<String> urls) {
        VastTracker.track(urls);
    }

    @Override
    void onConfigurationChanged() {
        // Only the visible end card needs the image for the new orientation, and the video view
        // handles its own layout.
        if (endCard.getVisibility() == View.VISIBLE) {
            endCard.setImageBitmap(presenter.imageFor(model.getImagePortrait(), model.getImageLandscape()));
        }
    }

    @Override
    void onPause() {
        handler.removeCallbacks(tick);
        // Only a video that was playing goes on when resumed: not one on its end card or behind
        // its pre-roll message.
        if (started && video.getVisibility() == View.VISIBLE) {
            pausedAt = video.getCurrentPosition();
        }
        // The tick stops and the video pauses in every case. Only a position saved above makes
        // onResume restart it.
        video.pause();
    }

    @Override
    void onResume() {
        if (pausedAt >= 0) {
            // The saved position is reset to -1 after use, so a later resume that comes without a
            // saving pause does not restart playback.
            video.seekTo(pausedAt);
            pausedAt = -1;
            play();
        }
    }

    @Override
    boolean canClose() {
        // Back does nothing until the skip time has passed or the end card shows.
        return closeControl.getVisibility() == View.VISIBLE;
    }

    @Override
    void onClosing() {
        // The tick stops so progress no longer runs after closing, and the VAST close pings are
        // sent.
        handler.removeCallbacks(tick);
        track(vast == null ? null : vast.getClose());
    }
}
