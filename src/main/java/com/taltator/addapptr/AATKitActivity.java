/*
 * Bridges a Unity game to the AATKit ad SDK on Android. Unity calls the public aatkit* methods,
 * which first check that there is a current activity and that init has run. Each then moves to the
 * UI thread, either with a Runnable that returns nothing or with a FutureTask whose result the
 * calling thread waits for. Placements are tracked by name, with each name mapped to its SDK id
 * and an autoreload flag that the pause and resume hooks replay. SDK callbacks arrive with ids,
 * which are turned back into names and sent to one Unity object through UnitySendMessage. Init
 * must succeed before most other calls do anything.
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.taltator.addapptr.ad.VASTAdData;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both SDK delegate interfaces, so the same singleton receives placement events and
 * managed-consent requests. All placement and banner state lives in its instance maps.
 */
public class AATKitActivity implements AATKit.Delegate, ManagedConsent.ManagedConsentDelegate {

  /**
   * Reported to PluginVersioningTool during init and used as the prefix of aatkitGetVersion.
   */
  private static final String VERSION = "2.13.0";

  private static final String TAG = "AATKitUnity";

  /**
   * Size codes as sent from Unity. In aatkitCreatePlacement, BannerAuto and Rewarded are handled
   * separately, and every other code is used directly as an index into PlacementSize.values(). So
   * those codes must equal the ordinal positions in that enum.
   */
  private static final int Banner320x53 = 0;
  private static final int Banner768x90 = 1;
  private static final int Banner300x250 = 2;
  private static final int Fullscreen = 3;
  private static final int Native = 5;
  private static final int MultiSizeBanner = 6;
  private static final int Rewarded = 7;
  private static final int BannerAuto = 10;

  /**
   * Alignment codes read by switchLayoutParams. A value outside 0 to 5 leaves the gravity of the
   * new layout params unset.
   */
  private static final int TopLeft = 0;
  private static final int TopCenter = 1;
  private static final int TopRight = 2;
  private static final int BottomLeft = 3;
  private static final int BottomCenter = 4;
  private static final int BottomRight = 5;

  /**
   * Set to true only at the end of a successful init task, and cleared by aatkitOnDestroy.
   * isAATKit requires both this flag and the SDK's own flag.
   */
  private boolean isInitialized = false;
  private boolean debugLog = false;
  /**
   * Maps placement name to SDK id. getPlacementNameById scans it in reverse to name callback ids.
   */
  private HashMap<String, Integer> placementsMap = new HashMap<String, Integer>();
  /**
   * Holds the autoreload flag per placement name. It is filled in aatkitCreatePlacement for every
   * size except Native, so the resume and pause replay never touches native placements.
   */
  private HashMap<String, Boolean> placementsAutoreload = new HashMap<String, Boolean>();
  private HashMap<String, AATKitNativeAd> nativeAds = new HashMap<String, AATKitNativeAd>();
  /**
   * Holds the multi-size banner view currently shown for each placement id. It is replaced, and
   * the old view destroyed, every time a new one arrives.
   */
  private HashMap<Integer, BannerPlacementLayout> loadedMultiSizeBanners = new HashMap<Integer, BannerPlacementLayout>();
  /**
   * Holds layout params per placement id. They can be stored by aatkitSetMultiSizePosition before
   * any banner has loaded, so the first banner to arrive already gets that position.
   */
  private HashMap<Integer, FrameLayout.LayoutParams> multiSizeLayoutParams = new HashMap<Integer, FrameLayout.LayoutParams>();
  private static AATKitActivity sInstance;
  /**
   * Starts as the activity current at construction. isActivity overwrites it on every check, so
   * later UI-thread posts and view lookups use the activity of that moment.
   */
  private Activity activity = UnityPlayer.currentActivity;
  private static int nativeAdLastId = 0;
  /**
   * Name of the Unity GameObject that receives every UnitySendMessage event. Each init variant
   * stores it before the already-initialized check, so a repeated init still changes the event
   * target.
   */
  private String aatkitObject;

  // Managed Consent variables
  private ManagedConsent managedConsent;
  /**
   * Managed consent instance that has asked for a dialog. showConsentDialogIfNeeded consumes it
   * once and then sets it back to null.
   */
  private ManagedConsent managedConsentNeedingUI;

  /**
   * Init tasks register sInstance as the SDK delegate. The object returned here is therefore the
   * one that receives callbacks.
   */
  public static AATKitActivity instance() {
    if (sInstance == null) {
      sInstance = new AATKitActivity();
    }
    return sInstance;
  }

  /**
   * Tells the SDK the activity is in the foreground, then restarts autoreload for every placement
   * whose flag is true. This mirrors aatkitOnPause.
   */
  public void aatkitOnResume() {
    log("onResume");
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKit.onActivityResume(activity);
        startPlacementsAutoReload();
      }
    });
  }

  /**
   * Only flagged placements restart. The id lookup works because aatkitCreatePlacement fills both
   * maps under the same name.
   */
  private void startPlacementsAutoReload() {
    for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
      if (entry.getValue()) {
        AATKit.startPlacementAutoReload(placementsMap.get(entry.getKey()));
      }
    }
  }

  /**
   * Signals pause to the SDK and stops the flagged autoreloads. The flags stay unchanged, so the
   * next resume restarts the same placements.
   */
  public void aatkitOnPause() {
    log("onPause");
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKit.onActivityPause(activity);
        stopPlacementsAutoReload();
      }
    });
  }

  private void stopPlacementsAutoReload() {
    for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
      if (entry.getValue()) {
        AATKit.stopPlacementAutoReload(placementsMap.get(entry.getKey()));
      }
    }
  }

  /**
   * Tears down the SDK session on the UI thread. After this, placements must be created again,
   * because the name map is emptied.
   */
  public void aatkitOnDestroy() {
    log("onDestroy");
    if (!isAATKit() || !isActivity()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Checked again on the UI thread, because the state may have changed between the outer
        // check and the moment this Runnable runs.
        if (isAATKit()) {
          // Cleared first so that any call checked after this point is rejected by isAATKit.
          isInitialized = false;
          AATKit.onActivityPause(activity);
          stopPlacementsAutoReload();
          // The maps are cleared only after stopPlacementsAutoReload, because that method needs
          // the name-to-id lookup.
          placementsMap.clear();
          placementsAutoreload.clear();
          AATKit.destroy();
        }
      }
    });
  }

  /**
   * Debug output only appears after aatkitSetDebugEnabled. Errors go through Log.e directly and
   * are always printed.
   */
  private void log(String text) {
    if (debugLog) {
      Log.d(TAG, text);
    }
  }

  /**
   * Refreshes the cached activity from Unity on every call and reports whether one exists.
   */
  private boolean isActivity() {
    activity = UnityPlayer.currentActivity;
    if (activity == null) {
      Log.e(TAG, "Fatal error! Activity is null.");
      return false;
    } else {
      return true;
    }
  }

  /**
   * Both flags must hold. One without the other counts as not initialized, and an error is logged.
   */
  private boolean isAATKit() {
    if (!isInitialized || !AATKit.isInitialized()) {
      Log.e(TAG, "Fatal error! aatkit is not initialized!");
      return false;
    }
    return true;
  }

  /**
   * Only stores the request. No dialog appears until Unity calls aatkitShowConsentDialogIfNeeded.
   */
  @Override
  public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
    this.managedConsentNeedingUI = managedConsent;
  }

  /**
   * Shows the dialog at most once per stored request. A second call with no new request does
   * nothing.
   */
  public void showConsentDialogIfNeeded(Activity activity) {
    if (managedConsentNeedingUI != null) {
      managedConsentNeedingUI.presentConsentDialog(activity, null);
      managedConsentNeedingUI = null;
    }
  }

  /**
   * Shows the dialog whether or not it was requested. managedConsent is non-null only after a
   * runtime configuration chose managed consent.
   */
  public void showConsentDialog(Activity activity) {
    if (managedConsent != null) {
      managedConsent.presentConsentDialog(activity, null);
    }
  }

  /**
   * Returns the physical screen diagonal in inches. For example, 1080x1920 pixels at 440 dpi on
   * both axes gives 2.45 by 4.36 inches, so the diagonal is about 5.0.
   */
  @SuppressLint("NewApi")
  private double getDeviceScreenDiagonal(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);

    float widthPixels = displayMetrics.widthPixels;
    float heightPixels = displayMetrics.heightPixels;

    // On API 14 to 16 the raw size comes from getRawWidth and getRawHeight through reflection. On
    // API 17 and later it comes from getRealSize. A reflection failure is swallowed, and the
    // getMetrics size is kept.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
        heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
      } catch (Exception e) { }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        // getRealMetrics also refreshes the xdpi and ydpi values that are used for the inch
        // conversion below.
        display.getRealMetrics(displayMetrics);
        Point realSize = new Point();
        Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
        widthPixels = realSize.x;
        heightPixels = realSize.y;
      } catch (Exception e) { }
    }

    // Each axis is converted separately, using pixels divided by the dots per inch on that axis.
    // The diagonal is then found by Pythagoras.
    float widthInches = widthPixels / displayMetrics.xdpi;
    float heightInches = heightPixels / displayMetrics.ydpi;
    return Math.sqrt( Math.pow(widthInches, 2) + Math.pow(heightInches, 2) );
  }

  /**
   * Finds the name by a linear scan. An unknown id returns an empty string, which the callbacks
   * then forward to Unity as the placement name.
   */
  private String getPlacementNameById(int id) {
    String placementName = "";
    for (Map.Entry<String, Integer> entry : placementsMap.entrySet()) {
      if (entry.getValue() == id) {
        placementName = entry.getKey();
        break;
      }
    }
    return placementName;
  }

  /**
   * Main init. The configuration is a JSON string from Unity. The SDK is built on the UI thread
   * while the calling thread waits. If the SDK is already initialized, only aatkitObject is
   * updated.
   */
  public void aatkitInit(String aatkitUnityObject, final String configuration) {
    Log.d(TAG, "init");
    aatkitObject = aatkitUnityObject;

    if (!isActivity() || AATKit.isInitialized()) {
      return;
    }

    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
        AATKitConfiguration config = new AATKitConfiguration(activity.getApplication());
        // sInstance, not this, is registered as delegate. Callbacks therefore reach the singleton.
        config.setDelegate(sInstance);
        // The JSON is parsed inside the task. A malformed or incomplete string throws here, before
        // AATKit.init, so isInitialized stays false.
        setCustomConfiguration(config, configuration);
        AATKit.init(config);
        AATKit.onActivityResume(activity);
        // This is set only after init and resume both return without throwing.
        isInitialized = true;
        return true;
      }
    });
    // runOnUiThread posts the task to the UI thread, or runs it at once if already on that thread.
    // task.get then waits for the result.
    activity.runOnUiThread(task);
    try{
      if (!task.get()) {
        Log.e(TAG, "Can't init aatkit!");
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "init call error!", e.getCause());
    }
  }

  /**
   * Reads the init-only keys and then the shared runtime keys. The org.json getters throw
   * JSONException for a missing key or a wrong type, so every key read here and in
   * setRuntimeConfiguration must be present.
   */
  private void setCustomConfiguration(AATKitConfiguration configuration, String customConfiguration)
      throws JSONException {
    JSONObject config = new JSONObject(customConfiguration);

    String alternativeBundleId = config.getString("AlternativeBundleId");
    // An empty string means the value is not set. For example, "AlternativeBundleId":"" leaves the
    // configuration default in place.
    if (alternativeBundleId != null && !alternativeBundleId.equals("")) {
      configuration.setAlternativeBundleId(alternativeBundleId);
    }

    String initialRules = config.getString("InitialRules");
    if (initialRules != null && !initialRules.equals("")) {
      configuration.setInitialRules(initialRules);
    }

    boolean shouldCacheRules = config.getBoolean("ShouldCacheRules");
    configuration.setShouldCacheRules(shouldCacheRules);

    boolean useAlternativeBundleIdWithVAST = config.getBoolean("ShouldReportUsingAlternativeBundleId");
    configuration.setShouldReportUsingAlternativeBundleId(useAlternativeBundleIdWithVAST);

    boolean useDebugShake = config.getBoolean("UseDebugShake");
    configuration.setUseDebugShake(useDebugShake);

    int testModeAccountId = config.getInt("TestModeAccountId");
    // Zero means test mode is not used, so setTestModeAccountId is not called.
    if (testModeAccountId != 0) {
      configuration.setTestModeAccountId(testModeAccountId);
    }

    // The init configuration is passed where a runtime configuration is expected. It therefore
    // gets the same geolocation and consent settings that reconfigure applies later.
    setRuntimeConfiguration(configuration, config);
  }

  /**
   * Applies only the runtime keys to an initialized SDK. It does not wait for the UI thread. A
   * JSON error is logged and the SDK keeps its previous runtime settings.
   */
  public void aatkitReconfigureUsingConfiguration(final String configuration) {
    log("aatkitReconfigureUsingConfiguration");
    if (!isActivity() || !isAATKit()) {
      return;
    }

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          AATKitRuntimeConfiguration runtimeConfiguration = new AATKitRuntimeConfiguration();
          JSONObject config = new JSONObject(configuration);
          setRuntimeConfiguration(runtimeConfiguration, config);
          AATKit.reconfigure(runtimeConfiguration);

        } catch (JSONException e) {
          Log.e(TAG, "aatkitReconfigureUsingConfiguration call error!", e.getCause());
        }
      }
    });
  }

  /**
   * Reads the keys UseGeoLocation, ConsentRequired, SimpleConsent, ConsentAutomatic and
   * ConsentString. All of them are needed by both init and reconfigure.
   */
  private void setRuntimeConfiguration(AATKitRuntimeConfiguration configuration, JSONObject config)
      throws JSONException {
    boolean UseGeoLocation = config.getBoolean("UseGeoLocation");
    configuration.setUseGeoLocation(UseGeoLocation);

    boolean ConsentRequired = config.getBoolean("ConsentRequired");
    configuration.setConsentRequired(ConsentRequired);

    int SimpleConsent = config.getInt("SimpleConsent");
    // A SimpleConsent value outside 0 to 2 matches no case, so setSimpleConsent is never called.
    switch (SimpleConsent) {
      case 0:
        configuration.setSimpleConsent(AATKit.Consent.OBTAINED);
        break;
      case 1:
        configuration.setSimpleConsent(AATKit.Consent.UNKNOWN);
        break;
      case 2:
        configuration.setSimpleConsent(AATKit.Consent.WITHHELD);
        break;
    }

    boolean ConsentAutomatic = config.getBoolean("ConsentAutomatic");
    String ConsentString = config.getString("ConsentString");
    // ConsentAutomatic takes precedence over ConsentString, and with neither the consent is
    // managed.
    if (ConsentAutomatic) {
      configuration.setDetailedConsent(new ConsentAutomatic());
    } else if (!ConsentString.equals("")) {
      configuration.setDetailedConsent(new ConsentString(ConsentString));
    } else {
      // Each pass through this branch creates a new ManagedConsent and replaces the field, so
      // showConsentDialog always targets the newest one. Passing this as delegate routes its
      // dialog requests to managedConsentNeedsUserInterface.
      managedConsent = new ManagedConsent(this);
      configuration.setDetailedConsent(managedConsent);
    }
  }

  /**
   * Init with default configuration and no runtime keys. managedConsent stays null, so
   * showConsentDialog does nothing afterwards.
   */
  @Deprecated
  public void aatkitInit(String aatkitUnityObject) {
    Log.d(TAG, "init");
    aatkitObject = aatkitUnityObject;

    if (!isActivity() || AATKit.isInitialized()) {
      return;
    }

    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
        AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
        configuration.setDelegate(sInstance);
        AATKit.init(configuration);
        AATKit.onActivityResume(activity);
        isInitialized = true;
        return true;
      }
    });
    activity.runOnUiThread(task);
    try{
      if (!task.get()) {
        Log.e(TAG, "Can't init aatkit!");
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "init call error!", e.getCause());
    }
  }

  @Deprecated
  public void aatkitInitWithTestMode(String aatkitUnityObject, final int testID) {
    Log.d(TAG, "initWithTestMode");
    aatkitObject = aatkitUnityObject;

    if (!isActivity() || AATKit.isInitialized()) {
      return;
    }

    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        JSONObject alternativeBundleId = new JSONObject("{\"AlternativeBundleId\":\"999\"}");
        Log.d(TAG, "AlternativeBundleId = " + alternativeBundleId.getInt("AlternativeBundleId"));
        Log.d(TAG, "Init testID = " + testID);

        PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
        AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
        configuration.setDelegate(sInstance);
        configuration.setTestModeAccountId(testID);
        AATKit.init(configuration);
        AATKit.onActivityResume(activity);
        isInitialized = true;
        return true;
      }
    });
    activity.runOnUiThread(task);
    try{
      if (!task.get()) {
        Log.e(TAG, "Can't init aatkit!");
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "initWithTestMode call error!", e.getCause());
    }
  }

  @Deprecated
  public void aatkitInitWithRulesCaching(String aatkitUnityObject, final boolean cachingEnabled, final String initialRules) {
    Log.d(TAG, "initWithRulesCaching");
    aatkitObject = aatkitUnityObject;

    if (!isActivity() || AATKit.isInitialized()) {
      return;
    }

    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
        AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
        configuration.setDelegate(sInstance);
        configuration.setShouldCacheRules(cachingEnabled);
        configuration.setInitialRules(initialRules);
        AATKit.init(configuration);
        AATKit.onActivityResume(activity);
        isInitialized = true;
        return true;
      }
    });
    activity.runOnUiThread(task);
    try{
      if (!task.get()) {
        Log.e(TAG, "Can't init aatkit!");
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "initWithRulesCaching call error!", e.getCause());
    }
  }

  /**
   * Needs only an activity, not init. It can therefore be called first, so that the init steps are
   * logged too.
   */
  public void aatkitSetDebugEnabled() {
    if (!isActivity()) {
      return;
    }
    Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
    debugLog = true;
  }

  /**
   * Runs on the UI thread without waiting. enabled picks which of the two SDK calls is made.
   */
  public void aatkitSetDebugShakeEnabled(final boolean enabled) {
    log("setDebugShakeEnabled = " + enabled);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (enabled) {
          AATKit.enableDebugScreen();
        } else {
          AATKit.disableDebugScreen();
        }
      }
    });
  }

  /**
   * Needs no init check. It returns a value such as "2.13.0 (internal x)", where x is the SDK's
   * own version string.
   */
  public String aatkitGetVersion() {
    log("getVersion");
    return VERSION + " (internal " + AATKit.getVersion() + ")";
  }

  public String aatkitGetDebugInfo() {
    log("getDebugInfo");
    return AATKit.getDebugInfo();
  }

  /**
   * network is an index into AATKitAdNetwork.values(), so Unity must use that enum's order. An
   * index out of range throws inside the task, and the method returns false.
   */
  public boolean aatkitIsNetworkEnabled(final int network) {
    if (!isActivity() || !isAATKit()) {
      return false;
    }
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
        boolean isEnabled = AATKit.isNetworkEnabled(getAdNetworkFor(aatkitNetwork));
        log("isNetworkEnabled" + network + " = " + isEnabled);
        return isEnabled;
      }
    });
    activity.runOnUiThread(task);
    try{
      return task.get();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "isNetworkEnabled call error!", e.getCause());
      return false;
    }
  }

  /**
   * Uses the same index convention as aatkitIsNetworkEnabled. It does not wait, so failures are
   * not reported back to Unity.
   */
  public void aatkitSetNetworkEnabled(final int network, final boolean enabled) {
    log("setNetworkEnabled " + network);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
        AATKit.setNetworkEnabled(getAdNetworkFor(aatkitNetwork), enabled);
      }
    });
  }

  /**
   * Creates a placement and returns its size in pixels as "WxH". It returns null if the checks or
   * the task fail. Non-banner sizes report "0x0", except Fullscreen, which reports the window
   * size.
   */
  public String aatkitCreatePlacement(final String placementName, final int placementSize) {
    log("createPlacement: " + placementName + " - " + placementSize);
    if (!isActivity() || !isAATKit()) {
      return null;
    }

    FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
      @Override
      public String call() throws Exception {
        int placementId = -1;
        int viewsizeMapping = -1;

        // Tablet-sized screens, with a diagonal of 6.5 inches or more, get 768x90. Others get
        // 320x53. viewsizeMapping records the size actually chosen, so the size switch below
        // reports that banner rather than BannerAuto.
        if (placementSize == BannerAuto) {
          final double threshold = 6.5;
          double deviceScreenSize = getDeviceScreenDiagonal(activity);
          if (deviceScreenSize >= threshold) {
            viewsizeMapping = Banner768x90;
            placementId = AATKit.createPlacement(placementName, PlacementSize.Banner768x90);
          } else {
            viewsizeMapping = Banner320x53;
            placementId = AATKit.createPlacement(placementName, PlacementSize.Banner320x53);
          }
        } else if (placementSize == Rewarded) {
          viewsizeMapping = placementSize;
          placementId = AATKit.createRewardedVideoPlacement(placementName);
        } else {
          viewsizeMapping = placementSize;
          // Uses the Unity code directly as the PlacementSize ordinal. A code past the end of that
          // enum throws, and the method returns null.
          placementId = AATKit.createPlacement(placementName, PlacementSize.values()[placementSize]);
        }

        // Only fixed-size banners have a view to attach. It is placed at the bottom centre until
        // an alignment or position is set.
        if (placementSize != Fullscreen && placementSize != Native &&
            placementSize != MultiSizeBanner && placementSize != Rewarded) {
          View placementView = AATKit.getPlacementView(placementId);
          addPlacementToView(placementView);
        }

        // Creating a placement under an existing name overwrites its id and resets its autoreload
        // flag to false.
        placementsMap.put(placementName, placementId);
        if (placementSize != Native) {
          placementsAutoreload.put(placementName, false);
        }

        // dp sizes are converted to pixels using the display density. For example, at density 2.0,
        // Banner320x53 reports "640x106", and at density 1.5, Banner300x250 reports "450x375".
        DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
        float density = metrics.density;
        int placementWidth = 0;
        int placementHeight = 0;

        /* Banners and fullscreen placements have pre-defined sizes, all others report 0x0. */
        switch (viewsizeMapping) {
          case Banner768x90:
            placementWidth = Math.round(768.0f * density);
            placementHeight = Math.round(90.0f * density);
            break;
          case Banner320x53:
            placementWidth = Math.round(320.0f * density);
            placementHeight = Math.round(53.0f * density);
            break;
          case Banner300x250:
            placementWidth = Math.round(300.0f * density);
            placementHeight = Math.round(250.0f * density);
            break;
          // Fullscreen reports the current window metrics instead of a fixed dp size.
          case Fullscreen:
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            placementWidth = displayMetrics.widthPixels;
            placementHeight = displayMetrics.heightPixels;
            break;
        }
        log("placement size: " + placementWidth + "x" + placementHeight);
        return placementWidth + "x" + placementHeight;
      }
    });
    activity.runOnUiThread(task);
    try{
      return task.get();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "createPlacement call error!", e.getCause());
      return null;
    }
  }

  /**
   * A view is attached only when it has no parent. A repeated add is then skipped, because addView
   * throws for a view that already has a parent.
   */
  private void addPlacementToView(View placementView) {
    if (placementView.getParent() == null) {
      FrameLayout contentLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      contentLayout.addView(placementView, layoutParams);
    }
  }

  /**
   * Re-attaches the banner and restarts its autoreload if its flag is set. This undoes
   * aatkitRemovePlacementFromView.
   */
  public void aatkitAddPlacementToView(final String placementName) {
    log("addPlacementToView: " + placementName);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
        addPlacementToView(placementView);
        if (placementsAutoreload.get(placementName)) {
          AATKit.startPlacementAutoReload(placementsMap.get(placementName));
        }
      }
    });
  }

  /**
   * Detaches the view and stops autoreload, but leaves the flag true. A later
   * aatkitAddPlacementToView therefore restarts reloading.
   */
  public void aatkitRemovePlacementFromView(final String placementName) {
    log("removePlacementFromView: " + placementName);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
        mainLayout.removeView(placementView);
        if (placementsAutoreload.get(placementName)) {
          AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
        }
      }
    });
  }

  /**
   * Sets the flag as well, so aatkitOnPause and aatkitOnResume include this placement in their
   * replay.
   */
  public void aatkitStartPlacementAutoReload(final String placementName) {
    log("startPlacementAutoReload: " + placementName);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKit.startPlacementAutoReload(placementsMap.get(placementName));
        placementsAutoreload.put(placementName, true);
      }
    });
  }

  /**
   * Clears the flag, so resume no longer restarts this placement.
   */
  public void aatkitStopPlacementAutoReload(final String placementName) {
    log("stopPlacementAutoReload: " + placementName);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
        placementsAutoreload.put(placementName, false);
      }
    });
  }

  /**
   * Waits for the SDK's reload result. It returns false when the checks fail or the task throws,
   * for example on an unknown name.
   */
  public boolean aatkitReloadPlacement(final String placementName) {
    log("reloadPlacement: " + placementName);
    if (!isActivity() || !isAATKit()) {
      return false;
    }
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return AATKit.reloadPlacement(placementsMap.get(placementName));
      }
    });
    activity.runOnUiThread(task);
    try{
      return task.get();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "reloadPlacement call error!", e.getCause());
      return false;
    }
  }

  /**
   * Same as aatkitReloadPlacement, but passes force through to the SDK's two-argument
   * reloadPlacement.
   */
  public boolean aatkitReloadPlacementForced(final String placementName, final boolean force) {
    log("reloadPlacement: " + placementName + " forced: " + force);
    if (!isActivity() || !isAATKit()) {
      return false;
    }
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return AATKit.reloadPlacement(placementsMap.get(placementName), force);
      }
    });
    activity.runOnUiThread(task);
    try{
      return task.get();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "reloadPlacementForced call error!", e.getCause());
      return false;
    }
  }

  /**
   * Waits for the SDK's answer on the UI thread. It returns false when the checks fail or the task
   * throws.
   */
  public boolean aatkitHasAdForPlacement(final String placementName) {
    log("hasAdForPlacement: " + placementName);
    if (!isActivity() || !isAATKit()) {
      return false;
    }
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return AATKit.hasAdForPlacement(placementsMap.get(placementName));
      }
    });
    activity.runOnUiThread(task);
    try{
      return task.get();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "hasAdForPlacement call error!", e.getCause());
      return false;
    }
  }

  /**
   * Starts reloading at the given interval but does not set the autoreload flag. Pause and resume
   * therefore do not replay it unless aatkitStartPlacementAutoReload was also called.
   */
  public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
    log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
      }
    });
  }

  /**
   * Replaces the banner's layout params with fresh ones, which removes any margins set by
   * aatkitSetPlacementPosition.
   */
  public void aatkitSetPlacementAlignment(final String placementName, final int bannerAlignment) {
    log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
        FrameLayout.LayoutParams layoutParams = switchLayoutParams(bannerAlignment);
        placementView.setLayoutParams(layoutParams);
      }
    });
  }

  /**
   * Looks up the banner on the calling thread and returns quietly if none has loaded yet. Use
   * aatkitSetMultiSizePosition to preset a placement before its banner arrives.
   */
  public void aatkitSetMultiSizeAlignment(final String placementName, final int multiSizeAlignment) {
    log("aatkitSetMultiSizeAlignment: " + multiSizeAlignment);

    final int placementId = placementsMap.get(placementName);
    final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementId);
    if (!isActivity() || !isAATKit() || multiSizeBanner == null) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        FrameLayout.LayoutParams layoutParams = switchLayoutParams(multiSizeAlignment);
        multiSizeBanner.setLayoutParams(layoutParams);

        int placementId = placementsMap.get(placementName);
        // A loaded banner always has an entry stored by the callback. The new alignment therefore
        // replaces it and is reused when the next banner arrives.
        if (multiSizeLayoutParams.containsKey(placementId)) {
          multiSizeLayoutParams.put(placementId, layoutParams);
        }
      }
    });
  }

  /**
   * Builds wrap-content params for one of the six alignment codes. Other codes return params with
   * no gravity assigned.
   */
  private FrameLayout.LayoutParams switchLayoutParams(int alignment) {
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    switch (alignment) {
      case TopLeft:
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        break;
      case TopRight:
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        break;
      case TopCenter:
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        break;
      case BottomLeft:
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        break;
      case BottomRight:
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        break;
      case BottomCenter:
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        break;
    }
    return layoutParams;
  }

  /**
   * posX and posY are pixel margins from the top-left corner of the content view.
   */
  public void aatkitSetPlacementPosition(final String placementName, final int posX, final int posY) {
    log("setPlacementPosition: " + placementName + " - " + posX + "x" + posY);
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = posX;
        layoutParams.topMargin = posY;
        placementView.setLayoutParams(layoutParams);
      }
    });
  }

  /**
   * Works before or after the banner loads. The stored params are created if missing and then
   * changed in place, so a later callback picks up the position.
   */
  public void aatkitSetMultiSizePosition(final String placementName, final int posX, final int posY) {
    log("aatkitSetMultiSizePosition: " + posX + "x" + posY);

    final boolean containsPlacement = placementsMap.containsKey(placementName);
    if (!isActivity() || !isAATKit() || !containsPlacement) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        int placementId = placementsMap.get(placementName);

        FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementId);
        if (layoutParams == null) {
          layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT);
          multiSizeLayoutParams.put(placementId, layoutParams);
        }

        // Changing the stored object also changes the one held by an already attached banner,
        // because both refer to the same instance.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = posX;
        layoutParams.topMargin = posY;

        BannerPlacementLayout placementView = loadedMultiSizeBanners.get(placementId);
        if (placementView != null) {
          // setLayoutParams is called again so the banner lays itself out with the changed
          // margins.
          placementView.setLayoutParams(layoutParams);
        }
      }
    });
  }

  /**
   * Waits for the SDK's show result. It returns false when the checks fail or the task throws.
   */
  public boolean aatkitShowPlacement(final String placementName) {
    log("showPlacement: " + placementName);
    if (!isActivity() || !isAATKit()) {
      return false;
    }
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return AATKit.showPlacement(placementsMap.get(placementName));
      }
    });
    activity.runOnUiThread(task);
    try{
      return task.get();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "showPlacement call error!", e.getCause());
      return false;
    }
  }

  public void aatkitShowConsentDialogIfNeeded() {
    log("showConsentDialogIfNeeded");
    if (!isActivity() || !isAATKit()) {
      return;
    }
    // The activity that just passed isActivity is captured, so the dialog opens on it even if the
    // field changes before the Runnable runs.
    final Activity currentActivity = activity;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showConsentDialogIfNeeded(currentActivity);
      }
    });
  }

  public void aatkitShowConsentDialog() {
    log("aatkitShowConsentDialog");
    if (!isActivity() || !isAATKit()) {
      return;
    }
    // Captured for the same reason as in aatkitShowConsentDialogIfNeeded.
    final Activity currentActivity = activity;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showConsentDialog(currentActivity);
      }
    });
  }

  /**
   * The promo methods only pass through to the SDK on the UI thread, after the usual activity and
   * init checks.
   */
  public void aatkitEnablePromo() {
    log("enablePromo");
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKit.enablePromo();
      }
    });
  }

  public void aatkitDisablePromo() {
    log("disablePromo");
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKit.disablePromo();
      }
    });
  }

  public void aatkitPreparePromo() {
    log("preparePromo");
    if (!isActivity() || !isAATKit()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AATKit.preparePromo();
      }
    });
  }

  /**
   * Waits for the SDK's result. It returns false when the checks fail or the task throws.
   */
  public boolean aatkitShowPromo(final boolean force) {
    log("showPromo");
    if (!isActivity() || !isAATKit()) {
      return false;
    }
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return AATKit.showPromo(force);
      }
    });
    activity.runOnUiThread(task);
    try{
      return task.get();
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "showPromo call error!", e.getCause());
      return false;
    }
  }

  /**
   * Add an AdNetwork that will be visible for keyword targeting to AATKit.
   *
   * @param network Index of the {@link AATKitAdNetwork} to be added to keyword targeting list of AATKit
   */
  public void aatkitAddAdNetworkForKeywordTargeting(final int network) {
    log("aatkitAddAdNetworkForKeywordTargeting: " + network);
    // Runs on the calling thread without activity or init checks. An out-of-range index throws
    // ArrayIndexOutOfBoundsException to the caller, and an enum constant with no mapping is
    // skipped.
    AdNetwork adNetwork = getAdNetworkFor(AATKitAdNetwork.values()[network]);
    if (adNetwork != null) {
      AATKit.addAdNetworkForKeywordTargeting(adNetwork);
    }
  }

  /**
   * Remove an AdNetwork from the keyword targeting list of AATKit.
   *
   * @param network Index of the {@link AATKitAdNetwork} to be removed from keyword targeting list of AATKit
   */
  public void aatkitRemoveAdNetworkForKeywordTargeting(final int network) {
    log("aatkitRemoveAdNetworkForKeywordTargeting: " + network);
    // Follows the same rules as the add method. An unmapped constant gives null and nothing is
    // removed.
    AdNetwork adNetwork = getAdNetworkFor(AATKitAdNetwork.values()[network]);
    if (adNetwork != null) {
      AATKit.removeAdNetworkForKeywordTargeting(adNetwork);
    }
  }

  /**
   * Maps the plugin enum to the SDK enum by name. PERMODO, APPNEXUSHBMOPUB and APPNEXUSHBDFP have
   * no case, so they reach default and yield null.
   */
  private AdNetwork getAdNetworkFor(AATKitAdNetwork network) {
    AdNetwork adNetwork;
    switch (network) {
      case HOUSE:
        adNetwork = AdNetwork.HOUSE;
        break;
      case INMOBI:
        adNetwork = AdNetwork.INMOBI;
        break;
      case ADMOB:
        adNetwork = AdNetwork.ADMOB;
        break;
      case EMPTY:
        adNetwork = AdNetwork.EMPTY;
        break;
      case APPLOVIN:
        adNetwork = AdNetwork.APPLOVIN;
        break;
      case SMARTAD:
        adNetwork = AdNetwork.SMARTAD;
        break;
      case ADX:
        adNetwork = AdNetwork.ADX;
        break;
      case DFP:
        adNetwork = AdNetwork.DFP;
        break;
      case SMAATO:
        adNetwork = AdNetwork.SMAATO;
        break;
      case FACEBOOK:
        adNetwork = AdNetwork.FACEBOOK;
        break;
      case UNITYADS:
        adNetwork = AdNetwork.UNITYADS;
        break;
      case ADCOLONY:
        adNetwork = AdNetwork.ADCOLONY;
        break;
      case LOOPME:
        adNetwork = AdNetwork.LOOPME;
        break;
      case MOPUB:
        adNetwork = AdNetwork.MOPUB;
        break;
      case FLURRY:
        adNetwork = AdNetwork.FLURRY;
        break;
      case APPNEXUS:
        adNetwork = AdNetwork.APPNEXUS;
        break;
      case INNERACTIVE:
        adNetwork = AdNetwork.INNERACTIVE;
        break;
      case OGURY:
        adNetwork = AdNetwork.OGURY;
        break;
      case CRITEO:
        adNetwork = AdNetwork.CRITEO;
        break;
      case SPOTX:
        adNetwork = AdNetwork.SPOTX;
        break;
      case GENERICVAST:
        adNetwork = AdNetwork.GENERICVAST;
        break;
      case ONEBYAOL:
        adNetwork = AdNetwork.ONEBYAOL;
        break;
      case THIRDPRESENCE:
        adNetwork = AdNetwork.THIRDPRESENCE;
        break;
      case VUNGLE:
        adNetwork = AdNetwork.VUNGLE;
        break;
      case RUBICON:
        adNetwork = AdNetwork.RUBICON;
        break;
      default:
        log("This network does not exist or it's not supported!");
        adNetwork = null;
        break;
    }
    return adNetwork;
  }

  /**
   * Programmatically set the targeting information for a specific placement.
   *
   * @param placementName Name of placement for which the targeting info should be set
   * @param targetingInfo The keywords that should be set.
   */
  public void aatkitSetTargetingInfo(final String placementName, final HashMap<String, List<String>> targetingInfo) {
    log("aatkitSetTargetingInfo: " + placementName);
    // An unknown name is silently ignored. This runs on the calling thread with no init check.
    if (placementsMap.containsKey(placementName)) {
      AATKit.setTargetingInfo(placementsMap.get(placementName), targetingInfo);
    }
  }

  /**
   * Programmatically set the targeting information for all ad requests within the app.
   *
   * @param targetingInfo The keywords that should be set.
   */
  public void aatkitSetTargetingInfo(final HashMap<String, List<String>> targetingInfo) {
    log("aatkitSetTargetingInfo");
    // Applies to every request, not to a single placement. Like the per-placement overload, it
    // runs on the calling thread with no checks.
    AATKit.setTargetingInfo(targetingInfo);
  }

  /**
   * Change content Gravity of an placement
   *
   * @param placementName Name of placement for which the content gravity should be changed
   * @param contentGravity contentGravity for the given placement.
   */
  public void aatkitSetPlacementContentGravity(final String placementName, final int contentGravity) {
    log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + contentGravity);
    if (placementsMap.containsKey(placementName)) {
      // -1 from getGravityFor marks an unsupported code, and the SDK is not called. For example,
      // code 2 maps to Gravity.CENTER and is applied, while code 3 is only logged.
      int gravity = getGravityFor(contentGravity);
      if (gravity != -1) {
        AATKit.setPlacementContentGravity(placementsMap.get(placementName), gravity);
      }
    }
  }

  /**
   * -1 works as a marker value because the Gravity constants used here are all positive.
   */
  private int getGravityFor(int unityContentGravity) {
    int gravity = -1;

    switch (unityContentGravity) {
      case 0:
        gravity = Gravity.TOP;
        break;
      case 1:
        gravity = Gravity.BOTTOM;
        break;
      case 2:
        gravity = Gravity.CENTER;
        break;
      default:
        log("Unsupported gravity value: " + unityContentGravity);
    }

    return gravity;
  }

  /**
   * Like the other simple callbacks, this converts the id to a name and forwards one Unity event.
   * An unknown id is sent as an empty name.
   */
  @Override
  public void aatkitHaveAd(int placementId) {
    log("EventHaveAd: " + getPlacementNameById(placementId));
    aatkitEvent("OnHaveAd", getPlacementNameById(placementId));
  }

  @Override
  public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout) {
    log("EventHaveAdForPlacementWithBannerView: placement=" +
        getPlacementNameById(placementId) + " bannerPlacementLayout " + bannerPlacementLayout.toString());

    BannerPlacementLayout existingView = loadedMultiSizeBanners.get(placementId);
    if (existingView != null) {
      // The previous view for this id is destroyed before its map entry is overwritten, because
      // after put it could no longer be reached from here.
      existingView.destroy();
    }

    loadedMultiSizeBanners.put(placementId, bannerPlacementLayout);
    FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);

    FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementId);
    if (layoutParams == null) {
      layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      multiSizeLayoutParams.put(placementId, layoutParams);
    }

    // The params object stays shared with multiSizeLayoutParams, so later position calls move this
    // banner.
    mainLayout.addView(bannerPlacementLayout, layoutParams);
    aatkitEvent("OnHaveAdOnMultiSizeBanner", getPlacementNameById(placementId));
  }

  private BannerPlacementLayout getBannerPlacementLayout(PopupWindow popWin) {
    BannerPlacementLayout bannerPlacementLayout = null;

    View popupContentView = popWin.getContentView();
    if (popupContentView instanceof BannerPlacementLayout) {
      bannerPlacementLayout = (BannerPlacementLayout)popupContentView;
    }

    return bannerPlacementLayout;
  }

  @Override
  public void aatkitNoAd(int placementId) {
    log("EventNoAds: " + getPlacementNameById(placementId));
    aatkitEvent("OnNoAd", getPlacementNameById(placementId));
  }

  @Override
  public void aatkitPauseForAd(int placementId) {
    log("EventPauseForAd: " + getPlacementNameById(placementId));
    aatkitEvent("OnPauseForAd", getPlacementNameById(placementId));
  }

  @Override
  public void aatkitResumeAfterAd(int placementId) {
    log("EventResumeAfterAd: " + getPlacementNameById(placementId));
    aatkitEvent("OnResumeAfterAd", getPlacementNameById(placementId));
  }

  @Override
  public void aatkitShowingEmpty(int placementId) {
    log("EventShowingEmpty: " + getPlacementNameById(placementId));
    aatkitEvent("OnShowingEmpty", getPlacementNameById(placementId));
  }

  @Override
  public void aatkitUserEarnedIncentive(int placementId) {
    log("EventUserEarnedIncentive: " + getPlacementNameById(placementId));
    aatkitEvent("OnUserEarnedIncentive", getPlacementNameById(placementId));
  }

  /**
   * Not tied to a placement. The message slot carries "true" or "false" instead of a name.
   */
  @Override
  public void aatkitObtainedAdRules(boolean responseAvailable) {
    log("EventObtainedAdRules: " + responseAvailable);
    aatkitEvent("ObtainedAdRules", responseAvailable ? "true" : "false");
  }

  /**
   * Calls a method named eventName on the Unity object aatkitObject, passing the placement name as
   * the string argument. The C# side needs a method for each event name.
   */
  private void aatkitEvent(String eventName, String placementName) {
    UnityPlayer.UnitySendMessage(aatkitObject, eventName, placementName);
  }

  /**
   * Only logged, and only with debug enabled. No event is sent to Unity.
   */
  @Override
  public void aatkitUnknownBundleId() {
    log("Your application's bundle ID was not recognized by the AddApptr server.");
  }

  @Override
  public void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData) { }

  /**
   * The ordinal order is the contract with Unity, because network indices are resolved through
   * values().
   */
  private enum AATKitAdNetwork {
    HOUSE, INMOBI, ADMOB, EMPTY, APPLOVIN, SMARTAD, ADX, DFP, SMAATO, FACEBOOK, UNITYADS, ADCOLONY, LOOPME, MOPUB, FLURRY, PERMODO, APPNEXUS,
    INNERACTIVE, APPNEXUSHBMOPUB, APPNEXUSHBDFP, OGURY, CRITEO, SPOTX, GENERICVAST, ONEBYAOL, THIRDPRESENCE, VUNGLE, RUBICON;
  }
}
