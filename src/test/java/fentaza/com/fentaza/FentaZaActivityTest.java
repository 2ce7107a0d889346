/*
 * Checks that the activity's permission callback starts the tagged component only for request code
 * 2407 when every result is PERMISSION_GRANTED, counting the entries written under that log tag.
 */
package fentaza.com.fentaza;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FentaZaActivityTest {

  /**
   * Builds a fresh activity on each call. The permission names can stay null, since only the
   * request code and the results matter.
   */
  int startsAfter(int requestCode, int... results) {
    FentaZaActivity activity = Robolectric.buildActivity(FentaZaActivity.class).setup().get();
    activity.onRequestPermissionsResult(requestCode, new String[results.length], results);
    // The count is taken from the shared log, so a test that calls this twice only gets a clean
    // reading when the first call logged nothing.
    return ShadowLog.getLogsForTag("Cluify").size();
  }

  @Test
  public void allGrantedFor2407StartsCluify() {
    assertEquals(1, startsAfter(2407, PERMISSION_GRANTED, PERMISSION_GRANTED));
  }

  @Test
  public void denialOrOtherRequestDoesNotStartCluify() {
    assertEquals(0, startsAfter(2407, PERMISSION_GRANTED, PERMISSION_DENIED));
    assertEquals(0, startsAfter(1, PERMISSION_GRANTED));
  }
}
