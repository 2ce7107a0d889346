/*
 * Tests the VungleFullscreen adapter by recording every listener callback in told, either as a
 * fixed word or as the failure reason, and comparing that list at the end. Ids have the form
 * "app:placement"; a "RewardedVideo" prefix marks a rewarded ad, whose show also reports an
 * incentive. The adapter keeps static state, the id it was initialized with and whether an
 * instance is loaded, which lasts across instances. setUp therefore clears both by reflection,
 * destroys AATKit and resets Vungle's consent before each test.
 */
package com.taltator.addapptr.ad.fullscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.ad.FullscreenAd;
import com.vungle.warren.Vungle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VungleFullscreenTest {
  Activity activity;
  List<String> told = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    for (String name : new String[] {"initializedId", "inUse"}) {
      Field field = VungleFullscreen.class.getDeclaredField(name);
      field.setAccessible(true);
      // inUse must be reset to false, not null, since it is read as a flag; initializedId goes
      // back to null.
      field.set(null, name.equals("inUse") ? false : null);
    }
    AATKit.destroy();
    // Clearing consent means each consent assertion sees only what its own load set.
    Vungle.updateConsentStatus(null, null);
  }

  VungleFullscreen ad() {
    VungleFullscreen fullscreen = new VungleFullscreen();
    fullscreen.setListener(new FullscreenAd.Listener() {
      @Override
      public void onAdLoaded(FullscreenAd fullscreenAd) {
        told.add("loaded");
      }

      @Override
      public void onAdFailedToLoad(FullscreenAd fullscreenAd, String reason) {
        told.add(reason);
      }

      @Override
      public void onAdShown(FullscreenAd fullscreenAd) {
        told.add("shown");
      }

      @Override
      public void onAdClicked(FullscreenAd fullscreenAd) {
        told.add("clicked");
      }

      @Override
      public void onUserEarnedIncentive(FullscreenAd fullscreenAd) {
        told.add("incentive");
      }
    });
    return fullscreen;
  }

  @Test
  public void loadAndShowRewarded() {
    VungleFullscreen fullscreen = ad();
    assertTrue(fullscreen.load(activity, "RewardedVideoapp:p1", null, null));
    assertTrue(fullscreen.show());
    // A loaded ad can be shown once; the second show returns false and adds no callback.
    assertFalse(fullscreen.show());
    assertEquals(List.of("loaded", "shown", "incentive"), told);
  }

  @Test
  public void nonRewardedEarnsNoIncentive() {
    VungleFullscreen fullscreen = ad();
    fullscreen.load(activity, "app:p2", null, null);
    fullscreen.show();
    assertEquals(List.of("loaded", "shown"), told);
  }

  @Test
  public void idWithoutTwoParts() {
    // Without a colon the id lacks its second part, so load fails at once and reports that reason.
    assertFalse(ad().load(activity, "RewardedVideoapp", null, null));
    assertEquals(List.of("adId doesn't have two required parts"), told);
  }

  @Test
  public void oneAdapterInUseAtATime() {
    VungleFullscreen first = ad();
    first.load(activity, "app:p3", null, null);
    // While the first adapter holds the static in-use flag, a second one is refused even for the
    // same id; unload releases it.
    assertFalse(ad().load(activity, "app:p3", null, null));
    first.unload();
    assertTrue(ad().load(activity, "app:p3", null, null));
    assertEquals(List.of("loaded", "Vungle fullscreen is already used on different placement.", "loaded"), told);
  }

  @Test
  public void anotherIdAfterInit() {
    VungleFullscreen first = ad();
    first.load(activity, "app:p4", null, null);
    first.unload();
    // Unload frees the adapter, but the id it was initialized with stays, so a different app part
    // is refused.
    assertFalse(ad().load(activity, "other:p4", null, null));
    assertEquals("Vungle fullscreen is already initialized with different adId.", told.get(1));
  }

  @Test
  public void consentObtainedAndWithheld() {
    AATKitConfiguration config = new AATKitConfiguration(activity.getApplication());
    config.setConsentRequired(true);
    config.setSimpleConsent(AATKit.Consent.OBTAINED);
    AATKit.init(config);
    VungleFullscreen fullscreen = ad();
    fullscreen.load(activity, "app:p5", null, null);
    assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
    fullscreen.unload();
    // The configuration object is changed after init, and the next load must read the new WITHHELD
    // value and pass it to Vungle as OPTED_OUT.
    config.setSimpleConsent(AATKit.Consent.WITHHELD);
    ad().load(activity, "app:p5", null, null);
    assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());
  }
}
