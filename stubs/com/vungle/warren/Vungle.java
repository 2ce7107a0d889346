// Stand-in for the Vungle ad network SDK (not served by the registries): one app id, placements that
// become playable when loaded and are used up when played, and the consent status it was given.
package com.vungle.warren;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {

  public enum Consent { OPTED_IN, OPTED_OUT }

  private static String appId;
  private static final Set<String> playable = new HashSet<>();
  private static Consent consentStatus;

  private Vungle() {
  }

  public static void init(String appId, Context context, InitCallback callback) {
    if (appId == null || appId.isEmpty()) {
      callback.onError(new IllegalArgumentException("app id is empty"));
      return;
    }
    Vungle.appId = appId;
    callback.onSuccess();
  }

  public static boolean canPlayAd(String placementId) {
    return playable.contains(placementId);
  }

  public static void loadAd(String placementId, LoadAdCallback callback) {
    if (appId == null) {
      callback.onError(placementId, new IllegalStateException("Vungle is not initialized"));
      return;
    }
    playable.add(placementId);
    callback.onAdLoad(placementId);
  }

  /** Plays the ad to the end without a click, and uses it up. */
  public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
    if (!playable.remove(placementId)) {
      callback.onError(placementId, new IllegalStateException("no ad to play for " + placementId));
      return;
    }
    callback.onAdStart(placementId);
    callback.onAdEnd(placementId, true, false);
  }

  public static void updateConsentStatus(Consent status, String consentMessageVersion) {
    consentStatus = status;
  }

  public static Consent getConsentStatus() {
    return consentStatus;
  }
}
