/*
 * Checks that ReportSender's deviceInfo JSON for error reports has a locale key, running under
 * Robolectric so Android classes are available.
 */
package rm.com.android.sdk.a.cache.report;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {

    @Test
    public void errorReportsDescribeTheDeviceWithItsLocale() {
        assertTrue(new ReportSender().deviceInfo().has("locale"));
    }
}
