/*
 * Runs the Vungle fullscreen adapter under Robolectric in a single test. It builds an emulated
 * activity and attaches a listener that prints each callback. It then loads, shows and unloads the
 * ad in that order, printing what load and show return.
 */
package com.taltator.addapptr;

import android.app.Activity;

import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.fullscreens.VungleFullscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the ad SDK's part for the Vungle adapter: loads a rewarded video by its network key and
 * shows it, printing what the adapter told its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleExample {

  @Test
  public void loadAndShowRewardedVideo() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    VungleFullscreen ad = new VungleFullscreen();
    // The listener is set before load, so callbacks fired during load or show reach it. Each
    // callback only prints the event's name.
    ad.setListener(new FullscreenAd.Listener() {
      @Override
      public void onAdLoaded(FullscreenAd fullscreenAd) {
        System.out.println("listener: loaded");
      }

      @Override
      public void onAdFailedToLoad(FullscreenAd fullscreenAd, String reason) {
        System.out.println("listener: failed to load: " + reason);
      }

      @Override
      public void onAdShown(FullscreenAd fullscreenAd) {
        System.out.println("listener: shown");
      }

      @Override
      public void onAdClicked(FullscreenAd fullscreenAd) {
        System.out.println("listener: clicked");
      }

      @Override
      public void onUserEarnedIncentive(FullscreenAd fullscreenAd) {
        System.out.println("listener: user earned incentive");
      }
    });
    String adId = "RewardedVideoexampleApp:examplePlacement";
    // load gets the activity and the network key; its last two arguments are passed as null.
    System.out.println("load(\"" + adId + "\") -> " + ad.load(activity, adId, null, null));
    System.out.println("show() -> " + ad.show());
    // unload comes last, after show has been tried.
    ad.unload();
  }
}
