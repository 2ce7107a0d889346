package fentaza.com.fentaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltator.addapptr.AATKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's launcher activity, then does what the game's Unity scripts do at start: init the
 * ad SDK through the bridge with a JSON configuration, create and reload a banner and a fullscreen
 * placement. Prints each message sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

  private static final String CONFIGURATION = "{\"AlternativeBundleId\":\"\",\"InitialRules\":\"\","
      + "\"ShouldCacheRules\":true,\"ShouldReportUsingAlternativeBundleId\":false,\"UseDebugShake\":false,"
      + "\"TestModeAccountId\":0,\"UseGeoLocation\":false,\"ConsentRequired\":true,\"SimpleConsent\":1,"
      + "\"ConsentAutomatic\":false,\"ConsentString\":\"\"}";

  @Test
  public void startGame() {
    FentaZaActivity activity = Robolectric.buildActivity(FentaZaActivity.class).setup().get();
    System.out.println("started " + activity.getClass().getName());

    AATKitActivity aatkit = AATKitActivity.instance();
    aatkit.aatkitInit("AATKitObject", CONFIGURATION);
    System.out.println("aatkitInit with " + CONFIGURATION);

    System.out.println("aatkitCreatePlacement(\"Banner\", BannerAuto) -> " + aatkit.aatkitCreatePlacement("Banner", 10));
    System.out.println("aatkitReloadPlacement(\"Banner\") -> " + aatkit.aatkitReloadPlacement("Banner"));
    System.out.println("aatkitCreatePlacement(\"Fullscreen\", Fullscreen) -> "
        + aatkit.aatkitCreatePlacement("Fullscreen", 3));
    System.out.println("aatkitReloadPlacement(\"Fullscreen\") -> " + aatkit.aatkitReloadPlacement("Fullscreen"));

    shadowOf(Looper.getMainLooper()).idle();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
      System.out.println("to Unity: " + item.msg);
    }
  }
}
