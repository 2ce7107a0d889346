/*
 * Drives the AATKitActivity bridge the way the game side calls it, under Robolectric, and checks
 * three outputs: the aatkitGetDebugInfo text, the views under the activity's content frame, and
 * the messages logged under the "Unity" tag. Before each test a FentaZaActivity is built, the
 * bridge singleton is reset, and it is initialized with CONFIGURATION. Tests that need another
 * setup call reset() again before their own init, because a second init on live state would not
 * show the new values. Placement indices used by view(), aatkitHaveAd and the like count
 * placements in creation order from 0.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import fentaza.com.fentaza.FentaZaActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
  /**
   * Written with single quotes, which the parser behind aatkitInit has to accept. Several tests
   * build variants with String.replace on exact fragments such as "'SimpleConsent':2", so changing
   * the spacing or order here silently stops those replacements.
   */
  static final String CONFIGURATION = "{'AlternativeBundleId':'alt','InitialRules':'','ShouldCacheRules':false,"
      + "'ShouldReportUsingAlternativeBundleId':true,'UseDebugShake':false,'TestModeAccountId':7,"
      + "'UseGeoLocation':false,'ConsentRequired':true,'SimpleConsent':2,'ConsentAutomatic':true,'ConsentString':''}";
  FentaZaActivity activity;
  AATKitActivity aatkit;

  @Before
  public void setUp() throws Exception {
    // setup() runs the activity through create, start and resume, so its content frame exists when
    // placement views are attached to it.
    activity = Robolectric.buildActivity(FentaZaActivity.class).setup().get();
    reset();
    aatkit.aatkitInit("U", CONFIGURATION);
  }

  void reset() throws Exception {
    // The bridge keeps its singleton in a private static field; clearing it by reflection makes
    // instance() build a new bridge instead of returning one that remembers an earlier test.
    Field field = AATKitActivity.class.getDeclaredField("sInstance");
    field.setAccessible(true);
    field.set(null, null);
    // destroy also resets AATKit itself, which is why isInitialized() can be false after a failed
    // init in a later test.
    AATKit.destroy();
    aatkit = AATKitActivity.instance();
  }

  String info() {
    return aatkit.aatkitGetDebugInfo();
  }

  List<String> unity() {
    // Bridge callbacks reach the log through the main looper, so it is drained first; otherwise a
    // read straight after a call would miss its messages.
    shadowOf(Looper.getMainLooper()).idle();
    List<String> out = new ArrayList<>();
    for (ShadowLog.LogItem logItem : ShadowLog.getLogsForTag("Unity")) {
      // Stripping the prefix leaves entries like "U.OnNoAd(B)": the game-object name from init,
      // the method, and the placement name.
      out.add(logItem.msg.replace("UnitySendMessage ", ""));
    }
    return out;
  }

  FrameLayout content() {
    return activity.findViewById(android.R.id.content);
  }

  View view(int placementId) {
    return AATKit.getPlacementView(placementId);
  }

  @Test
  public void initReadsJsonConfiguration() {
    // Passing info() as the message shows the whole debug text on failure. An empty 'InitialRules'
    // must read as null, SimpleConsent 2 as WITHHELD, and ConsentAutomatic true as the detailed
    // consent mode.
    assertTrue(info(), info().contains("alternativeBundleId=alt, initialRules=null, shouldCacheRules=false, "
        + "shouldReportUsingAlternativeBundleId=true, useDebugShake=false, testModeAccountId=7, "
        + "useGeoLocation=false, consentRequired=true, simpleConsent=WITHHELD, detailedConsent=ConsentAutomatic"));
  }

  @Test
  public void configurationLackingAKeyLeavesItUninitialized() throws Exception {
    reset();
    // Renaming the key drops 'TestModeAccountId' from the JSON; a missing key must make the whole
    // init fail, so creating a placement then yields null instead of a size.
    aatkit.aatkitInit("U", CONFIGURATION.replace("'TestModeAccountId'", "'X'"));
    assertFalse(AATKit.isInitialized());
    assertNull(aatkit.aatkitCreatePlacement("B", 0));
  }

  @Test
  public void deprecatedInits() throws Exception {
    reset();
    // With the one-argument init, aatkitShowConsentDialog must open no dialog at all.
    aatkit.aatkitInit("U");
    assertTrue(info().contains("initialized: true"));
    aatkit.aatkitShowConsentDialog();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    reset();
    aatkit.aatkitInitWithTestMode("U", 5);
    assertTrue(info().contains("testModeAccountId=5"));
    reset();
    aatkit.aatkitInitWithRulesCaching("U", false, "rules");
    assertTrue(info().contains("initialRules=rules, shouldCacheRules=false"));
  }

  @Test
  public void reconfigure() {
    // Three changes are applied together: geo location on, SimpleConsent 0 expected as OBTAINED,
    // and automatic consent off with a non-empty consent string, expected as the ConsentString
    // mode.
    aatkit.aatkitReconfigureUsingConfiguration(CONFIGURATION.replace("'UseGeoLocation':false", "'UseGeoLocation':true")
        .replace("'SimpleConsent':2", "'SimpleConsent':0").replace("'ConsentAutomatic':true", "'ConsentAutomatic':false")
        .replace("'ConsentString':''", "'ConsentString':'BOconsent'"));
    assertTrue(info().contains("useGeoLocation=true, consentRequired=true, simpleConsent=OBTAINED, detailedConsent=ConsentString"));
  }

  @Test
  public void lifecycleRestartsAndStopsAutoreload() {
    aatkit.aatkitCreatePlacement("B", 0);
    aatkit.aatkitStartPlacementAutoReload("B");
    // Pausing must switch autoreload off, and resuming must bring back the 30-second default that
    // aatkitStartPlacementAutoReload set.
    aatkit.aatkitOnPause();
    assertTrue(info().contains("autoreload=off"));
    aatkit.aatkitOnResume();
    assertTrue(info().contains("autoreload=30s"));
    aatkit.aatkitOnDestroy();
    assertFalse(AATKit.isInitialized());
    // One child is the frame with no placement view attached: placementSizesReported gets six
    // children from five placement views plus this one.
    assertEquals(1, content().getChildCount());
  }

  @Test
  public void placementSizesReported() {
    // The reported size depends only on the type code; codes 4 to 7 report "0x0" even though code
    // 4 still gets a view.
    String[] sizes = {"320x53", "768x90", "300x250", "320x470", "0x0", "0x0", "0x0", "0x0"};
    int[] codes = {0, 1, 2, 3, 4, 5, 6, 7};
    for (int i = 0; i < codes.length; i++) assertEquals(sizes[i], aatkit.aatkitCreatePlacement("P" + i, codes[i]));
    // Code 10 chooses its size from the screen: 320x53 at the default configuration here, 768x90
    // on the wide screen in bannerAutoOnALargeScreen.
    assertEquals("320x53", aatkit.aatkitCreatePlacement("A", 10));
    // P0 to P7 take indices 0 to 7, so the code-10 placement created last is index 8 and is listed
    // with the concrete banner size it resolved to.
    assertTrue(info().contains("7 P7 Rewarded"));
    assertTrue(info().contains("8 A Banner320x53"));
    // the banners 0, 1, 2, 4 and the auto banner get a view beside Unity's
    assertEquals(6, content().getChildCount());
  }

  @Test
  @Config(qualifiers = "w1280dp-h800dp")
  public void bannerAutoOnALargeScreen() {
    assertEquals("768x90", aatkit.aatkitCreatePlacement("A", 10));
  }

  @Test
  public void removeAndAddView() {
    aatkit.aatkitCreatePlacement("B", 0);
    aatkit.aatkitStartPlacementAutoReload("B");
    // Detaching the view must also stop autoreload, and reattaching must restart it at 30 seconds,
    // without a new start call.
    aatkit.aatkitRemovePlacementFromView("B");
    assertNull(view(0).getParent());
    assertTrue(info().contains("autoreload=off"));
    aatkit.aatkitAddPlacementToView("B");
    assertSame(content(), view(0).getParent());
    assertTrue(info().contains("autoreload=30s"));
  }

  @Test
  public void alignmentPositionAndGravity() {
    aatkit.aatkitCreatePlacement("B", 0);
    // Code 2 must give TOP|RIGHT gravity, and code 9 must clear it to UNSPECIFIED_GRAVITY.
    aatkit.aatkitSetPlacementAlignment("B", 2);
    assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) view(0).getLayoutParams()).gravity);
    aatkit.aatkitSetPlacementAlignment("B", 9);
    assertEquals(FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, ((FrameLayout.LayoutParams) view(0).getLayoutParams()).gravity);
    // The position goes straight into the left and top margins of the view's FrameLayout
    // parameters.
    aatkit.aatkitSetPlacementPosition("B", 10, 20);
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view(0).getLayoutParams();
    assertEquals(10, layoutParams.leftMargin);
    assertEquals(20, layoutParams.topMargin);
    aatkit.aatkitSetPlacementContentGravity("B", 1);
    // After two content-gravity calls the debug info must show the value of Gravity.BOTTOM.
    aatkit.aatkitSetPlacementContentGravity("B", 7);
    assertTrue(info().contains("contentGravity=" + Gravity.BOTTOM));
  }

  @Test
  public void multiSizeBanner() {
    aatkit.aatkitCreatePlacement("M", 6);
    // The position is stored before any banner view exists and applied when one arrives, as the
    // 5-pixel left margin on the first view shows.
    aatkit.aatkitSetMultiSizePosition("M", 5, 6);
    BannerPlacementLayout first = new BannerPlacementLayout(activity);
    // Index 0 is "M", the only placement created in this test.
    aatkit.aatkitHaveAdForPlacementWithBannerView(0, first);
    assertSame(content(), first.getParent());
    assertEquals(5, ((FrameLayout.LayoutParams) first.getLayoutParams()).leftMargin);
    BannerPlacementLayout second = new BannerPlacementLayout(activity);
    // A new banner view for the same placement replaces the previous one, which must be detached
    // from the content frame.
    aatkit.aatkitHaveAdForPlacementWithBannerView(0, second);
    assertNull(first.getParent());
    // The alignment set afterwards must reach the view now shown, not only later ones; each
    // arriving view sends one OnHaveAdOnMultiSizeBanner message.
    aatkit.aatkitSetMultiSizeAlignment("M", 4);
    assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) second.getLayoutParams()).gravity);
    assertEquals(Arrays.asList("U.OnHaveAdOnMultiSizeBanner(M)", "U.OnHaveAdOnMultiSizeBanner(M)"), unity());
  }

  @Test
  public void autoreloadStartStopAndSeconds() {
    aatkit.aatkitCreatePlacement("B", 0);
    aatkit.aatkitStartPlacementAutoReload("B");
    // Starting autoreload must trigger a load at once; with no ad to deliver, it produces exactly
    // one OnNoAd.
    assertEquals(Arrays.asList("U.OnNoAd(B)"), unity());
    aatkit.aatkitStopPlacementAutoReload("B");
    assertTrue(info().contains("autoreload=off"));
    aatkit.aatkitStartPlacementAutoReloadWithSeconds("B", 5);
    assertTrue(info().contains("autoreload=5s"));
  }

  @Test
  public void reloadHasAdAndShow() {
    aatkit.aatkitCreatePlacement("F", 3);
    // Both reload calls on a known placement return true and each yields one OnNoAd; a name that
    // was never created returns false and sends nothing.
    assertTrue(aatkit.aatkitReloadPlacement("F"));
    assertTrue(aatkit.aatkitReloadPlacementForced("F", true));
    assertFalse(aatkit.aatkitReloadPlacement("nope"));
    assertEquals(Arrays.asList("U.OnNoAd(F)", "U.OnNoAd(F)"), unity());
    assertFalse(aatkit.aatkitHasAdForPlacement("F"));
    assertFalse(aatkit.aatkitShowPlacement("F"));
  }

  @Test
  public void consentDialog() throws Exception {
    reset();
    aatkit.aatkitInit("U", CONFIGURATION.replace("'ConsentAutomatic':true", "'ConsentAutomatic':false"));
    // With automatic consent off, the "if needed" call must open a dialog.
    aatkit.aatkitShowConsentDialogIfNeeded();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Drained so that work the positive click posts to the main looper has run before the consent
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(AATKit.Consent.OBTAINED, ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE));
    aatkit.aatkitShowConsentDialogIfNeeded();
    // Once consent is given, the "if needed" call opens nothing new, while the explicit call still
    // opens a fresh dialog.
    assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    aatkit.aatkitShowConsentDialog();
    assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void promo() {
    aatkit.aatkitEnablePromo();
    aatkit.aatkitPreparePromo();
    assertTrue(info().contains("promo: enabled, prepared"));
    // Even when enabled and prepared, showing the promo returns false here.
    assertFalse(aatkit.aatkitShowPromo(true));
    aatkit.aatkitDisablePromo();
    assertTrue(info().contains("promo: disabled"));
  }

  @Test
  public void networksByIndex() {
    aatkit.aatkitSetNetworkEnabled(12, false);
    aatkit.aatkitSetNetworkEnabled(26, false);
    // Only the two indices passed as false may be listed as disabled, and an index with no
    // network, such as 99, reads as not enabled.
    assertFalse(aatkit.aatkitIsNetworkEnabled(26));
    assertTrue(aatkit.aatkitIsNetworkEnabled(24));
    assertFalse(aatkit.aatkitIsNetworkEnabled(15));
    assertFalse(aatkit.aatkitIsNetworkEnabled(99));
    assertTrue(info().contains("disabled networks: [LOOPME, VUNGLE]"));
    aatkit.aatkitAddAdNetworkForKeywordTargeting(12);
    aatkit.aatkitAddAdNetworkForKeywordTargeting(27);
    aatkit.aatkitAddAdNetworkForKeywordTargeting(15);
    // Index 27 is added and removed again, and 15 must not end up in the list, so exactly one
    // network remains.
    aatkit.aatkitRemoveAdNetworkForKeywordTargeting(27);
    assertTrue(info().contains("keyword-targeting networks: [LOOPME]"));
  }

  @Test
  public void targetingInfo() {
    aatkit.aatkitCreatePlacement("B", 0);
    HashMap<String, List<String>> targeting = new HashMap<>();
    targeting.put("k", Arrays.asList("v"));
    aatkit.aatkitSetTargetingInfo("B", targeting);
    // A placement name that does not exist is ignored, so only B carries targeting; the map-only
    // overload is listed separately in the info as global targeting.
    aatkit.aatkitSetTargetingInfo("nope", targeting);
    assertTrue(info().contains("targeting={k=[v]}"));
    aatkit.aatkitSetTargetingInfo(targeting);
    assertTrue(info().contains("targeting: {k=[v]}"));
  }

  @Test
  public void debugLogShakeVersionAndInfo() {
    aatkit.aatkitGetVersion();
    // Even before debug is enabled, aatkitGetVersion writes one entry under the AATKitUnity tag.
    assertEquals(1, ShadowLog.getLogsForTag("AATKitUnity").size());
    aatkit.aatkitSetDebugEnabled();
    assertEquals("2.13.0 (internal " + AATKit.getVersion() + ")", aatkit.aatkitGetVersion());
    // Index 2 is the third entry under that tag, so the enable call and the second version call
    // are expected to add one entry each.
    assertEquals("getVersion", ShadowLog.getLogsForTag("AATKitUnity").get(2).msg);
    aatkit.aatkitSetDebugShakeEnabled(true);
    assertTrue(info().contains("debug screen: enabled"));
    assertTrue(info().contains("plugins: Unity 2.13.0"));
  }

  @Test
  public void delegateCallbacksReachUnity() {
    aatkit.aatkitCreatePlacement("B", 0);
    // Each callback names the placement by index, and the test expects them in call order,
    // followed by the rules callback, which carries only a boolean.
    aatkit.aatkitHaveAd(0);
    aatkit.aatkitNoAd(0);
    aatkit.aatkitPauseForAd(0);
    aatkit.aatkitResumeAfterAd(0);
    aatkit.aatkitShowingEmpty(0);
    aatkit.aatkitUserEarnedIncentive(0);
    aatkit.aatkitObtainedAdRules(true);
    assertEquals(Arrays.asList("U.OnHaveAd(B)", "U.OnNoAd(B)", "U.OnPauseForAd(B)", "U.OnResumeAfterAd(B)",
        "U.OnShowingEmpty(B)", "U.OnUserEarnedIncentive(B)", "U.ObtainedAdRules(true)"), unity());
  }
}
