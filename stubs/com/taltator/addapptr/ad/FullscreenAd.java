// Stand-in for the ad SDK (AATKit): the base of its fullscreen network adapters. The SDK's loader sets a listener; each
// notifyListenerThat... call is handed to it.
package com.taltator.addapptr.ad;

import android.app.Activity;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.module.TargetingInformation;

public abstract class FullscreenAd {

  /** What the loader is told about the adapter's ad. */
  public interface Listener {
    void onAdLoaded(FullscreenAd ad);

    void onAdFailedToLoad(FullscreenAd ad, String reason);

    void onAdShown(FullscreenAd ad);

    void onAdClicked(FullscreenAd ad);

    void onUserEarnedIncentive(FullscreenAd ad);
  }

  private static final String REWARDED_VIDEO_PREFIX = "RewardedVideo";

  private Listener listener;
  private Activity activity;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /** Keeps the activity; the adapter starts its load and answers through the listener. */
  public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
    this.activity = activity;
    return true;
  }

  public boolean show() {
    return showInternal();
  }

  public void unload() {
    unloadInternal();
  }

  public abstract boolean showInternal();

  protected abstract void unloadInternal();

  protected String removeRewardedVideoPrefix(String adId) {
    return adId.startsWith(REWARDED_VIDEO_PREFIX) ? adId.substring(REWARDED_VIDEO_PREFIX.length()) : adId;
  }

  protected void notifyListenerThatAdWasLoaded() {
    if (listener != null) {
      listener.onAdLoaded(this);
    }
  }

  protected void notifyListenerThatAdFailedToLoad(String reason) {
    if (listener != null) {
      listener.onAdFailedToLoad(this, reason);
    }
  }

  protected void notifyListenerThatAdIsShown() {
    if (listener != null) {
      listener.onAdShown(this);
    }
  }

  protected void notifyListenerThatAdWasClicked() {
    if (listener != null) {
      listener.onAdClicked(this);
    }
  }

  protected void notifyListenerThatUserEarnedIncentive() {
    if (listener != null) {
      listener.onUserEarnedIncentive(this);
    }
  }
}
