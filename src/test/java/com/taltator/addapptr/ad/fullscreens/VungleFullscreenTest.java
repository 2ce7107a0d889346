package com.taltator.addapptr.ad.fullscreens;

import static org.junit.Assert.*;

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
  Activity act;
  List<String> told = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    act = Robolectric.buildActivity(Activity.class).setup().get();
    for (String name : new String[] {"initializedId", "inUse"}) {
      Field f = VungleFullscreen.class.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, name.equals("inUse") ? (Object) false : null);
    }
    AATKit.destroy();
    Vungle.updateConsentStatus(null, null);
  }

  VungleFullscreen ad() {
    VungleFullscreen ad = new VungleFullscreen();
    ad.setListener(new FullscreenAd.Listener() {
      public void onAdLoaded(FullscreenAd a) { told.add("loaded"); }
      public void onAdFailedToLoad(FullscreenAd a, String reason) { told.add(reason); }
      public void onAdShown(FullscreenAd a) { told.add("shown"); }
      public void onAdClicked(FullscreenAd a) { told.add("clicked"); }
      public void onUserEarnedIncentive(FullscreenAd a) { told.add("incentive"); }
    });
    return ad;
  }

  @Test
  public void loadAndShowRewarded() {
    VungleFullscreen ad = ad();
    assertTrue(ad.load(act, "RewardedVideoapp:p1", null, null));
    assertTrue(ad.show());
    assertFalse(ad.show());
    assertEquals(List.of("loaded", "shown", "incentive"), told);
  }

  @Test
  public void nonRewardedEarnsNoIncentive() {
    VungleFullscreen ad = ad();
    ad.load(act, "app:p2", null, null);
    ad.show();
    assertEquals(List.of("loaded", "shown"), told);
  }

  @Test
  public void idWithoutTwoParts() {
    assertFalse(ad().load(act, "RewardedVideoapp", null, null));
    assertEquals(List.of("adId doesn't have two required parts"), told);
  }

  @Test
  public void oneAdapterInUseAtATime() {
    VungleFullscreen first = ad();
    first.load(act, "app:p3", null, null);
    assertFalse(ad().load(act, "app:p3", null, null));
    first.unload();
    assertTrue(ad().load(act, "app:p3", null, null));
    assertEquals(List.of("loaded", "Vungle fullscreen is already used on different placement.", "loaded"), told);
  }

  @Test
  public void anotherIdAfterInit() {
    VungleFullscreen first = ad();
    first.load(act, "app:p4", null, null);
    first.unload();
    assertFalse(ad().load(act, "other:p4", null, null));
    assertEquals("Vungle fullscreen is already initialized with different adId.", told.get(1));
  }

  @Test
  public void consentObtainedAndWithheld() {
    AATKitConfiguration config = new AATKitConfiguration(act.getApplication());
    config.setConsentRequired(true);
    config.setSimpleConsent(AATKit.Consent.OBTAINED);
    AATKit.init(config);
    VungleFullscreen ad = ad();
    ad.load(act, "app:p5", null, null);
    assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
    ad.unload();
    config.setSimpleConsent(AATKit.Consent.WITHHELD);
    ad().load(act, "app:p5", null, null);
    assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());
  }
}
