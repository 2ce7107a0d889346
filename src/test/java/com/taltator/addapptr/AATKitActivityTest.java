package com.taltator.addapptr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import fentaza.com.fentaza.FentaZaActivity;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AATKitActivityTest {
  static final String CONF = "{'AlternativeBundleId':'alt','InitialRules':'','ShouldCacheRules':false,"
      + "'ShouldReportUsingAlternativeBundleId':true,'UseDebugShake':false,'TestModeAccountId':7,"
      + "'UseGeoLocation':false,'ConsentRequired':true,'SimpleConsent':2,'ConsentAutomatic':true,'ConsentString':''}";
  FentaZaActivity act;
  AATKitActivity k;

  @Before
  public void setUp() throws Exception {
    act = Robolectric.buildActivity(FentaZaActivity.class).setup().get();
    reset();
    k.aatkitInit("U", CONF);
  }

  void reset() throws Exception {
    Field f = AATKitActivity.class.getDeclaredField("sInstance");
    f.setAccessible(true);
    f.set(null, null);
    AATKit.destroy();
    k = AATKitActivity.instance();
  }

  String info() {
    return k.aatkitGetDebugInfo();
  }

  List<String> unity() {
    shadowOf(Looper.getMainLooper()).idle();
    List<String> out = new ArrayList<>();
    for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) out.add(i.msg.replace("UnitySendMessage ", ""));
    return out;
  }

  FrameLayout content() {
    return act.findViewById(android.R.id.content);
  }

  View view(int id) {
    return AATKit.getPlacementView(id);
  }

  @Test
  public void initReadsJsonConfiguration() {
    assertTrue(info(), info().contains("alternativeBundleId=alt, initialRules=null, shouldCacheRules=false, "
        + "shouldReportUsingAlternativeBundleId=true, useDebugShake=false, testModeAccountId=7, "
        + "useGeoLocation=false, consentRequired=true, simpleConsent=WITHHELD, detailedConsent=ManagedConsent"));
  }

  @Test
  public void configurationLackingAKeyLeavesItUninitialized() throws Exception {
    reset();
    k.aatkitInit("U", CONF.replace("'TestModeAccountId'", "'X'"));
    assertFalse(AATKit.isInitialized());
    assertNull(k.aatkitCreatePlacement("B", 0));
  }

  @Test
  public void deprecatedInits() throws Exception {
    reset();
    k.aatkitInit("U");
    assertTrue(info().contains("initialized: true"));
    reset();
    k.aatkitInitWithTestMode("U", 5);
    assertTrue(info().contains("testModeAccountId=5"));
    reset();
    k.aatkitInitWithRulesCaching("U", false, "rules");
    assertTrue(info().contains("initialRules=rules, shouldCacheRules=false"));
  }

  @Test
  public void reconfigure() {
    k.aatkitReconfigureUsingConfiguration(CONF.replace("'UseGeoLocation':false", "'UseGeoLocation':true")
        .replace("'SimpleConsent':2", "'SimpleConsent':0"));
    assertTrue(info().contains("useGeoLocation=true, consentRequired=true, simpleConsent=OBTAINED"));
  }

  @Test
  public void lifecycleRestartsAndStopsAutoreload() {
    k.aatkitCreatePlacement("B", 0);
    k.aatkitStartPlacementAutoReload("B");
    k.aatkitOnPause();
    assertTrue(info().contains("autoreload=off"));
    k.aatkitOnResume();
    assertTrue(info().contains("autoreload=30s"));
    k.aatkitOnDestroy();
    assertFalse(AATKit.isInitialized());
    assertEquals(1, content().getChildCount());
  }

  @Test
  public void placementSizesReported() {
    String[] sizes = {"320x53", "768x90", "300x250", "320x470", "0x0", "0x0", "0x0", "0x0"};
    int[] codes = {0, 1, 2, 3, 4, 5, 6, 7};
    for (int i = 0; i < codes.length; i++) assertEquals(sizes[i], k.aatkitCreatePlacement("P" + i, codes[i]));
    assertEquals("320x53", k.aatkitCreatePlacement("A", 10));
    assertTrue(info().contains("7 P7 Rewarded"));
    assertTrue(info().contains("8 A Banner320x53"));
    // the banners 0, 1, 2, 4 and the auto banner get a view beside Unity's
    assertEquals(6, content().getChildCount());
  }

  @Test
  @Config(qualifiers = "w1280dp-h800dp")
  public void bannerAutoOnALargeScreen() {
    assertEquals("768x90", k.aatkitCreatePlacement("A", 10));
  }

  @Test
  public void removeAndAddView() {
    k.aatkitCreatePlacement("B", 0);
    k.aatkitStartPlacementAutoReload("B");
    k.aatkitRemovePlacementFromView("B");
    assertNull(view(0).getParent());
    assertTrue(info().contains("autoreload=off"));
    k.aatkitAddPlacementToView("B");
    assertSame(content(), view(0).getParent());
    assertTrue(info().contains("autoreload=30s"));
  }

  @Test
  public void alignmentPositionAndGravity() {
    k.aatkitCreatePlacement("B", 0);
    k.aatkitSetPlacementAlignment("B", 2);
    assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) view(0).getLayoutParams()).gravity);
    k.aatkitSetPlacementAlignment("B", 9);
    assertEquals(-1, ((FrameLayout.LayoutParams) view(0).getLayoutParams()).gravity);
    k.aatkitSetPlacementPosition("B", 10, 20);
    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view(0).getLayoutParams();
    assertEquals(10, p.leftMargin);
    assertEquals(20, p.topMargin);
    k.aatkitSetPlacementContentGravity("B", 1);
    k.aatkitSetPlacementContentGravity("B", 7);
    assertTrue(info().contains("contentGravity=" + Gravity.BOTTOM));
  }

  @Test
  public void multiSizeBanner() {
    k.aatkitCreatePlacement("M", 6);
    k.aatkitSetMultiSizePosition("M", 5, 6);
    BannerPlacementLayout first = new BannerPlacementLayout(act);
    k.aatkitHaveAdForPlacementWithBannerView(0, first);
    assertSame(content(), first.getParent());
    assertEquals(5, ((FrameLayout.LayoutParams) first.getLayoutParams()).leftMargin);
    BannerPlacementLayout second = new BannerPlacementLayout(act);
    k.aatkitHaveAdForPlacementWithBannerView(0, second);
    assertNull(first.getParent());
    k.aatkitSetMultiSizeAlignment("M", 4);
    assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) second.getLayoutParams()).gravity);
    assertEquals(Arrays.asList("U.OnHaveAdOnMultiSizeBanner(M)", "U.OnHaveAdOnMultiSizeBanner(M)"), unity());
  }

  @Test
  public void autoreloadStartStopAndSeconds() {
    k.aatkitCreatePlacement("B", 0);
    k.aatkitStartPlacementAutoReload("B");
    assertEquals(Arrays.asList("U.OnNoAd(B)"), unity());
    k.aatkitStopPlacementAutoReload("B");
    assertTrue(info().contains("autoreload=off"));
    k.aatkitStartPlacementAutoReloadWithSeconds("B", 5);
    assertTrue(info().contains("autoreload=5s"));
  }

  @Test
  public void reloadHasAdAndShow() {
    k.aatkitCreatePlacement("F", 3);
    assertTrue(k.aatkitReloadPlacement("F"));
    assertTrue(k.aatkitReloadPlacementForced("F", true));
    assertFalse(k.aatkitReloadPlacement("nope"));
    assertEquals(Arrays.asList("U.OnNoAd(F)", "U.OnNoAd(F)"), unity());
    assertFalse(k.aatkitHasAdForPlacement("F"));
    assertFalse(k.aatkitShowPlacement("F"));
  }

  @Test
  public void consentDialog() {
    k.aatkitShowConsentDialogIfNeeded();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(AATKit.Consent.OBTAINED, ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE));
    k.aatkitShowConsentDialogIfNeeded();
    assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    k.aatkitShowConsentDialog();
    assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void promo() {
    k.aatkitEnablePromo();
    k.aatkitPreparePromo();
    assertTrue(info().contains("promo: enabled, prepared"));
    assertFalse(k.aatkitShowPromo(true));
    k.aatkitDisablePromo();
    assertTrue(info().contains("promo: disabled"));
  }

  @Test
  public void networksByIndex() {
    k.aatkitSetNetworkEnabled(12, false);
    k.aatkitSetNetworkEnabled(26, false);
    assertFalse(k.aatkitIsNetworkEnabled(26));
    assertTrue(k.aatkitIsNetworkEnabled(24));
    assertFalse(k.aatkitIsNetworkEnabled(15));
    assertFalse(k.aatkitIsNetworkEnabled(99));
    assertTrue(info().contains("disabled networks: [LOOPME, VUNGLE]"));
    k.aatkitAddAdNetworkForKeywordTargeting(12);
    k.aatkitAddAdNetworkForKeywordTargeting(27);
    k.aatkitAddAdNetworkForKeywordTargeting(15);
    k.aatkitRemoveAdNetworkForKeywordTargeting(27);
    assertTrue(info().contains("keyword-targeting networks: [LOOPME]"));
  }

  @Test
  public void targetingInfo() {
    k.aatkitCreatePlacement("B", 0);
    HashMap<String, List<String>> t = new HashMap<>();
    t.put("k", Arrays.asList("v"));
    k.aatkitSetTargetingInfo("B", t);
    k.aatkitSetTargetingInfo("nope", t);
    assertTrue(info().contains("targeting={k=[v]}"));
    k.aatkitSetTargetingInfo(t);
    assertTrue(info().contains("targeting: {k=[v]}"));
  }

  @Test
  public void debugLogShakeVersionAndInfo() {
    k.aatkitGetVersion();
    assertEquals(1, ShadowLog.getLogsForTag("AATKitUnity").size());
    k.aatkitSetDebugEnabled();
    assertEquals("2.13.0 (internal " + AATKit.getVersion() + ")", k.aatkitGetVersion());
    assertEquals("getVersion", ShadowLog.getLogsForTag("AATKitUnity").get(2).msg);
    k.aatkitSetDebugShakeEnabled(true);
    assertTrue(info().contains("debug screen: enabled"));
    assertTrue(info().contains("plugins: Unity 2.13.0"));
  }

  @Test
  public void delegateCallbacksReachUnity() {
    k.aatkitCreatePlacement("B", 0);
    k.aatkitHaveAd(0);
    k.aatkitNoAd(0);
    k.aatkitPauseForAd(0);
    k.aatkitResumeAfterAd(0);
    k.aatkitShowingEmpty(0);
    k.aatkitUserEarnedIncentive(0);
    k.aatkitObtainedAdRules(true);
    assertEquals(Arrays.asList("U.OnHaveAd(B)", "U.OnNoAd(B)", "U.OnPauseForAd(B)", "U.OnResumeAfterAd(B)",
        "U.OnShowingEmpty(B)", "U.OnUserEarnedIncentive(B)", "U.ObtainedAdRules(true)"), unity());
  }
}
