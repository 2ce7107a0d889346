// Stand-in for the ad SDK (AATKit), the ad service that AATKitActivity bridges to Unity. It keeps
// what it is told (configuration, placements, autoreload, networks, targeting, gravity, promo and
// debug-screen flags) but has no ads: every reload ends in the delegate's aatkitNoAd, posted on the
// main looper.
package com.taltator.addapptr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.taltator.addapptr.ad.VASTAdData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AATKit {

  public enum Consent { OBTAINED, UNKNOWN, WITHHELD }

  public interface Delegate {
    void aatkitHaveAd(int placementId);

    void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout);

    void aatkitNoAd(int placementId);

    void aatkitPauseForAd(int placementId);

    void aatkitResumeAfterAd(int placementId);

    void aatkitShowingEmpty(int placementId);

    void aatkitUserEarnedIncentive(int placementId);

    void aatkitObtainedAdRules(boolean responseAvailable);

    void aatkitUnknownBundleId();

    void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData);
  }

  private static final String VERSION = "0.1.0-stand-in";
  private static final int DEFAULT_AUTORELOAD_SECONDS = 30;

  private static final class Placement {
    final int id;
    final String name;
    final PlacementSize size;
    final boolean rewarded;
    final BannerPlacementLayout view;
    boolean autoreload;
    int autoreloadSeconds;
    Runnable autoreloadTask;
    Integer contentGravity;
    Map<String, List<String>> targetingInfo;

    Placement(int id, String name, PlacementSize size, boolean rewarded, BannerPlacementLayout view) {
      this.id = id;
      this.name = name;
      this.size = size;
      this.rewarded = rewarded;
      this.view = view;
    }

    @Override
    public String toString() {
      return id + " " + name + " " + (rewarded ? "Rewarded" : size)
          + " autoreload=" + (autoreload ? autoreloadSeconds + "s" : "off")
          + " contentGravity=" + contentGravity + " targeting=" + targetingInfo;
    }
  }

  private static AATKitConfiguration configuration;
  private static final List<Placement> placements = new ArrayList<>();
  private static final Set<AdNetwork> disabledNetworks = EnumSet.noneOf(AdNetwork.class);
  private static final Set<AdNetwork> keywordTargetingNetworks = EnumSet.noneOf(AdNetwork.class);
  private static Map<String, List<String>> targetingInfo;
  private static boolean promoEnabled;
  private static boolean promoPrepared;
  private static boolean debugScreenEnabled;
  private static Activity resumedActivity;
  private static Handler handler;

  private AATKit() {
  }

  public static void init(AATKitConfiguration config) {
    configuration = config;
    debugScreenEnabled = config.isUseDebugShake();
    askForConsentUserInterface();
  }

  public static boolean isInitialized() {
    return configuration != null;
  }

  public static void reconfigure(AATKitRuntimeConfiguration runtimeConfiguration) {
    configuration.copyRuntimeFrom(runtimeConfiguration);
    askForConsentUserInterface();
  }

  private static void askForConsentUserInterface() {
    if (configuration.getDetailedConsent() instanceof ManagedConsent) {
      ((ManagedConsent) configuration.getDetailedConsent()).requestUserInterfaceIfNeeded();
    }
  }

  static AATKitRuntimeConfiguration getConfiguration() {
    return configuration;
  }

  public static void onActivityResume(Activity activity) {
    resumedActivity = activity;
  }

  public static void onActivityPause(Activity activity) {
    if (resumedActivity == activity) {
      resumedActivity = null;
    }
  }

  /** Stops every autoreload, takes the placements' views away and forgets all it was told. */
  public static void destroy() {
    for (Placement placement : placements) {
      stopAutoReload(placement);
      if (placement.view != null) {
        placement.view.destroy();
      }
    }
    placements.clear();
    configuration = null;
    disabledNetworks.clear();
    keywordTargetingNetworks.clear();
    targetingInfo = null;
    promoEnabled = false;
    promoPrepared = false;
    debugScreenEnabled = false;
    resumedActivity = null;
  }

  public static int createPlacement(String name, PlacementSize size) {
    return addPlacement(name, size, false);
  }

  public static int createRewardedVideoPlacement(String name) {
    return addPlacement(name, PlacementSize.Fullscreen, true);
  }

  private static int addPlacement(String name, PlacementSize size, boolean rewarded) {
    BannerPlacementLayout view = size.hasView() ? new BannerPlacementLayout(configuration.getApplication()) : null;
    Placement placement = new Placement(placements.size(), name, size, rewarded, view);
    placements.add(placement);
    return placement.id;
  }

  private static Placement placement(int placementId) {
    if (placementId < 0 || placementId >= placements.size()) {
      throw new IllegalArgumentException("no placement with id " + placementId);
    }
    return placements.get(placementId);
  }

  public static View getPlacementView(int placementId) {
    return placement(placementId).view;
  }

  public static void startPlacementAutoReload(int placementId) {
    startPlacementAutoReload(placementId, DEFAULT_AUTORELOAD_SECONDS);
  }

  /** Reloads at once, then every given number of seconds until stopped. */
  public static void startPlacementAutoReload(int placementId, int seconds) {
    final Placement placement = placement(placementId);
    stopAutoReload(placement);
    placement.autoreload = true;
    placement.autoreloadSeconds = seconds;
    placement.autoreloadTask = new Runnable() {
      @Override
      public void run() {
        reload(placement);
        handler().postDelayed(this, placement.autoreloadSeconds * 1000L);
      }
    };
    handler().post(placement.autoreloadTask);
  }

  public static void stopPlacementAutoReload(int placementId) {
    stopAutoReload(placement(placementId));
  }

  private static void stopAutoReload(Placement placement) {
    if (placement.autoreloadTask != null) {
      handler().removeCallbacks(placement.autoreloadTask);
      placement.autoreloadTask = null;
    }
    placement.autoreload = false;
  }

  public static boolean reloadPlacement(int placementId) {
    return reloadPlacement(placementId, false);
  }

  /** Starts a reload; with no ads to be had, it ends in aatkitNoAd. */
  public static boolean reloadPlacement(int placementId, boolean force) {
    reload(placement(placementId));
    return true;
  }

  private static void reload(final Placement placement) {
    final Delegate delegate = configuration.getDelegate();
    handler().post(new Runnable() {
      @Override
      public void run() {
        if (delegate != null && placements.contains(placement)) {
          delegate.aatkitNoAd(placement.id);
        }
      }
    });
  }

  private static Handler handler() {
    if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
      handler = new Handler(Looper.getMainLooper());
    }
    return handler;
  }

  /**
   * Checks the id but always answers false, since this stub never loads an ad; AATKit answers true
   * once a placement holds a loaded ad.
   */
  public static boolean hasAdForPlacement(int placementId) {
    placement(placementId);
    return false;
  }

  /**
   * Always false here, since nothing is ever loaded to show; AATKit shows a loaded ad and answers
   * true.
   */
  public static boolean showPlacement(int placementId) {
    placement(placementId);
    return false;
  }

  public static void enablePromo() {
    promoEnabled = true;
  }

  public static void disablePromo() {
    promoEnabled = false;
  }

  public static void preparePromo() {
    promoPrepared = true;
  }

  public static boolean showPromo(boolean force) {
    return false;
  }

  /** An unknown (null) network is never enabled. */
  public static boolean isNetworkEnabled(AdNetwork network) {
    return network != null && !disabledNetworks.contains(network);
  }

  public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
    if (network == null) {
      return;
    }
    if (enabled) {
      disabledNetworks.remove(network);
    } else {
      disabledNetworks.add(network);
    }
  }

  public static void addAdNetworkForKeywordTargeting(AdNetwork network) {
    keywordTargetingNetworks.add(network);
  }

  public static void removeAdNetworkForKeywordTargeting(AdNetwork network) {
    keywordTargetingNetworks.remove(network);
  }

  public static void setTargetingInfo(int placementId, Map<String, List<String>> info) {
    placement(placementId).targetingInfo = info;
  }

  public static void setTargetingInfo(Map<String, List<String>> info) {
    targetingInfo = info;
  }

  public static void setPlacementContentGravity(int placementId, int gravity) {
    placement(placementId).contentGravity = gravity;
  }

  public static void enableDebugScreen() {
    debugScreenEnabled = true;
  }

  public static void disableDebugScreen() {
    debugScreenEnabled = false;
  }

  public static String getVersion() {
    return VERSION;
  }

  public static String getDebugInfo() {
    StringBuilder info = new StringBuilder("AATKit ").append(VERSION).append(" (stand-in, no ads)\n");
    info.append("plugins: ").append(PluginVersioningTool.getPluginInformation()).append('\n');
    info.append("initialized: ").append(isInitialized()).append('\n');
    if (configuration != null) {
      info.append("configuration: ").append(configuration).append('\n');
    }
    info.append("resumed activity: ")
        .append(resumedActivity == null ? null : resumedActivity.getClass().getSimpleName()).append('\n');
    for (Placement placement : placements) {
      info.append("placement ").append(placement).append('\n');
    }
    info.append("disabled networks: ").append(disabledNetworks).append('\n');
    info.append("keyword-targeting networks: ").append(keywordTargetingNetworks).append('\n');
    info.append("targeting: ").append(targetingInfo).append('\n');
    info.append("promo: ").append(promoEnabled ? "enabled" : "disabled")
        .append(promoPrepared ? ", prepared" : "").append('\n');
    info.append("debug screen: ").append(debugScreenEnabled ? "enabled" : "disabled");
    return info.toString();
  }
}
