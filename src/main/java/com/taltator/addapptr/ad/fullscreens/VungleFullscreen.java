/*
 * Adapts the Vungle SDK to the FullscreenAd contract: load parses an id of the form
 * appId:placementId (optionally prefixed for rewarded video), initializes the SDK while no id has
 * been recorded, forwards consent, then uses a cached ad or requests one for the placement. Two
 * static fields are shared by every instance: one rejects a load while another instance holds the
 * SDK, the other pins the SDK to the id that first initialized successfully. Load and playback
 * callbacks ignore other placements and report through the inherited notify methods, and
 * unloadInternal releases the shared flag only if this instance set it.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleFullscreen extends FullscreenAd {

    /**
     * Set only in the init success callback; afterwards any load whose full id differs fails, so
     * after "app1:placeA" a load of "app1:placeB" is rejected.
     */
    private static String initializedId;
    private static boolean inUse; //used to prevent use on more than one placement at a time
    private String placementId;
    /**
     * Lets unloadInternal tell an instance that claimed the shared flag from one rejected while
     * another held it, so the latter cannot release someone else's claim.
     */
    private boolean thisInstanceInUse;
    /**
     * Set by whichever path reports the load first, so the ad is reported once and later load
     * errors for the placement are suppressed.
     */
    private boolean notifiedAdLoaded;
    private boolean isRewarded;

    @Override
    public boolean load(final Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);

        // The flag comes from the raw id, while every later check and the SDK see finalAdId.
        isRewarded = adId.startsWith("RewardedVideo");
        final String finalAdId = removeRewardedVideoPrefix(adId);

        // Part 0 goes to Vungle.init and part 1 is the placement; extra parts are ignored, e.g.
        // "app:place:x" still loads "place".
        final String[] adIdParts = finalAdId.split(":");
        if (adIdParts.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for Vungle config! Check your network key configuration.");
            }
            this.notifyListenerThatAdFailedToLoad("adId doesn't have two required parts");
            return false;
        }

        // These checks run before any flag is set, so a rejected load leaves the shared state
        // untouched.
        if (VungleFullscreen.inUse) {
            this.notifyListenerThatAdFailedToLoad("Vungle fullscreen is already used on different placement.");
            return false;
        }

        if (VungleFullscreen.initializedId != null && !finalAdId.equals(VungleFullscreen.initializedId)) {
            this.notifyListenerThatAdFailedToLoad("Vungle fullscreen is already initialized with different adId.");
            return false;
        }

        VungleFullscreen.inUse = true;
        thisInstanceInUse = true;

        // Init is asynchronous, so returning true only means a request started; the result arrives
        // through the listener.
        if (VungleFullscreen.initializedId == null) {

            Vungle.init(adIdParts[0], activity.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    // Recorded only on success, so a failed init lets the next load retry it.
                    VungleFullscreen.initializedId = finalAdId;
                    // Only an explicit obtained or withheld consent is forwarded; any other state
                    // leaves the SDK's status as it was.
                    if(ConsentHelper.isConsentRequired()){
                        if(ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.OBTAINED){
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN,"1.0.0");
                        }else if(ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.WITHHELD){
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT,"1.0.0");
                        }
                    }
                    loadVungleAd(adIdParts[1]);
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    //auto cache is not used
                }

                @Override
                public void onError(Throwable throwable) {
                    // The shared in-use flag stays set after this failure until this instance is
                    // unloaded.
                    notifyListenerThatAdFailedToLoad("Failed to initialize: " + throwable.getMessage());
                }
            });

        } else {
            if(ConsentHelper.isConsentRequired()){
                if(ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.OBTAINED){
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN,"1.0.0");
                }else if(ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.WITHHELD){
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT,"1.0.0");
                }
            }
            loadVungleAd(adIdParts[1]);
        }

        return true;

    }

    private void loadVungleAd(String placementId) {
        this.placementId = placementId;

        // An already playable cached ad is reported at once without a network request.
        if (Vungle.canPlayAd(placementId)) {
            notifiedAdLoaded = true;
            notifyListenerThatAdWasLoaded();
        } else {
            Vungle.loadAd(placementId, createLoadCallback());
        }
    }

    private LoadAdCallback createLoadCallback() {
        return new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementId) {
                // The SDK reports for all placements, so only the one this instance stored counts.
                if (!notifiedAdLoaded && placementId.equals(VungleFullscreen.this.placementId)) {
                    notifiedAdLoaded = true;
                    notifyListenerThatAdWasLoaded();
                }
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                if (!notifiedAdLoaded && placementId.equals(VungleFullscreen.this.placementId)) {
                    notifyListenerThatAdFailedToLoad(throwable.getMessage());
                }
            }
        };
    }

    private PlayAdCallback createPlaybackListener() {
        return new PlayAdCallback() {
            @Override
            public void onAdStart(String placementId) {
                if (placementId.equals(VungleFullscreen.this.placementId)) {
                    notifyListenerThatAdIsShown();
                }
            }

            @Override
            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                if (placementId.equals(VungleFullscreen.this.placementId)) {
                    // A click and a reward are reported independently; the reward needs both a
                    // rewarded id and a completed view.
                    if (isCTAClicked) {
                        notifyListenerThatAdWasClicked();
                    }

                    if (completed && isRewarded) {
                        notifyListenerThatUserEarnedIncentive();
                    }
                }
            }

            @Override
            public void onError(String placementId, Throwable throwable) {
                if (placementId.equals(VungleFullscreen.this.placementId)) {
                    // Playback errors go through the load-failure notification.
                    notifyListenerThatAdFailedToLoad("Failed to play: " + throwable.getMessage());
                }
            }
        };
    }

    @Override
    public boolean showInternal() {
        // Returns false when nothing is playable, so the caller knows no ad was shown.
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, new AdConfig(),
                    createPlaybackListener());
            return true;
        }
        return false;
    }

    @Override
    protected void unloadInternal() {
        if (thisInstanceInUse) {
            VungleFullscreen.inUse = false;
        }
    }

}
