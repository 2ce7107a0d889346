/*
 * Robolectric tests of the JSON that AdRequest builds. They check the sections of a native ad
 * request, the app and device descriptions, the timing slice sent for each AdEvent, and when
 * videoClickTime is sent. AppInfo and DeviceInfo are cached in static instance fields. singleton()
 * reaches those fields through reflection so a test can clear them before and after use. A cleared
 * field makes the next call build the description again from the context that test passes.
 */
package rm.com.android.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.Rm.AdUnit.LINK;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rm.com.android.sdk.CacheTest;
import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.AdRegistry;
import rm.com.android.sdk.cache.TimingStage;
import rm.com.android.sdk.request.info.AppInfo;
import rm.com.android.sdk.request.info.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    AdRequest request;

    @Before
    public void setUp() {
        // Runs before each test; the "android" given here comes back as sdk.name in
        // requestHoldsEachSection.
        AdRequest.initialize("test-media", "android");
        request = AdRequest.getInstance();
    }

    @Test
    public void requestHoldsEachSection() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device section is expected to report example.browser once this helper has run on the
        // activity.
        CacheTest.addBrowser(activity);
        // The width 320 and the NATIVE unit, NATIVE_AD_CUSTOM type and FETCH event are what the
        // route section echoes below as "native nativeAdCustom fetch 320".
        JSONObject nativeRequest = request.buildNativeRequest(activity, Rm.Native.NATIVE_AD_CUSTOM, Rm.AdUnit.NATIVE,
                "p", null, AdEvent.FETCH, 320, 50);
        assertEquals("fentaza.com.fentaza", nativeRequest.getJSONObject("app").getString("bundle_identifier"));
        JSONObject device = nativeRequest.getJSONObject("device");
        assertEquals("example.browser", device.getString("browser"));
        // The test expects neither the advertising identifier nor the limit-tracking flag in the
        // device section.
        assertFalse(device.has("identifier_for_advertising") || device.has("limit_ad_tracking"));
        assertEquals("android", nativeRequest.getJSONObject("sdk").getString("name"));
        JSONObject route = nativeRequest.getJSONObject("route");
        assertEquals("native nativeAdCustom fetch 320", route.getString("adUnit") + " " + route.getString("nativeType")
                + " " + route.getString("operation") + " " + route.getInt("placementWidth"));
        assertNotNull(nativeRequest.getJSONObject("social"));
    }

    /**
     * Gives the accessible static "instance" field of an info class; set(null, null) on it drops
     * the cached object.
     */
    static Field singleton(Class<?> infoClass) throws Exception {
        Field field = infoClass.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void appWithoutAppNameOrPermissionsIsDescribed() throws Exception {
        final PackageInfo bare = new PackageInfo();
        bare.packageName = "org.example.bare";
        bare.applicationInfo = new ApplicationInfo();
        bare.applicationInfo.packageName = bare.packageName;
        bare.applicationInfo.nonLocalizedLabel = "Bare";
        Context application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).installPackage(bare);
        // The wrapper reports the bare package's name and ApplicationInfo, and returns itself as
        // application context, so AppInfo reads everything from the installed bare package.
        Context bareContext = new ContextWrapper(application) {
            @Override
            public String getPackageName() {
                return bare.packageName;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                return bare.applicationInfo;
            }
        };
        // Cleared before the call so AppInfo is rebuilt from bareContext, and cleared again after
        // it so later tests do not get the bare package's description.
        singleton(AppInfo.class).set(null, null);
        JSONObject app = request.getAppInfo(bareContext);
        singleton(AppInfo.class).set(null, null);
        // The label comes from nonLocalizedLabel, and the permission list is empty because the
        // PackageInfo requests no permissions.
        assertEquals("Bare []", app.getString("app_name") + " " + app.getJSONArray("permissions"));
    }

    @Test
    public void deviceWithoutBrowserIsDescribedAndKeepsNoActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        singleton(DeviceInfo.class).set(null, null);
        JSONObject device = request.getDeviceInfo(activity);
        Field context = DeviceInfo.class.getDeclaredField("context");
        context.setAccessible(true);
        // The kept context is read before the singleton is cleared on the next line, because
        // clearing it would leave nothing to read.
        Object kept = context.get(singleton(DeviceInfo.class).get(null));
        singleton(DeviceInfo.class).set(null, null);
        assertFalse(device.has("browser"));
        // DeviceInfo holds the application context, not the activity it was given.
        assertSame(activity.getApplicationContext(), kept);
    }

    @Test
    public void eachOperationSendsItsTimingSlice() throws Exception {
        // A tag with nothing recorded gives null rather than an empty object.
        assertNull(request.buildTimingData(AdEvent.AD_RECEIVED, LINK, "unrecorded"));
        AdRegistry.record(LINK, "t", TimingStage.T1, 100);
        AdRegistry.record(LINK, "t", TimingStage.T2, 160);
        AdRegistry.record(LINK, "t", TimingStage.T7, 900);
        JSONObject received = request.buildTimingData(AdEvent.AD_RECEIVED, LINK, "t");
        // AD_RECEIVED sends exactly t0 to t3, as strings of doubles. Stages that were never
        // recorded come out as 0.0, so T1=100 and T2=160 give "0.0 100.0 160.0 0.0" over 4 keys.
        assertEquals("0.0 100.0 160.0 0.0 4", received.getString("t0") + " " + received.getString("t1") + " "
                + received.getString("t2") + " " + received.getString("t3") + " " + received.length());
        JSONObject impression = request.buildTimingData(AdEvent.IMPRESSION, LINK, "t");
        // IMPRESSION sends exactly the three keys t4, t5 and t6, recorded or not.
        assertTrue(impression.has("t4") && impression.has("t5") && impression.has("t6") && impression.length() == 3);
        assertEquals("{\"t7\":\"900.0\"}", request.buildTimingData(AdEvent.CLICK, LINK, "t").toString());
        // TIME sends only t8, and its 60.0 matches T2 minus T1 as recorded above (160 - 100).
        assertEquals("{\"t8\":\"60.0\"}", request.buildTimingData(AdEvent.TIME, LINK, "t").toString());
        // FETCH carries no timing keys.
        assertEquals("{}", request.buildTimingData(AdEvent.FETCH, LINK, "t").toString());
    }

    @Test
    public void videoClickTimeGoesOnlyWithClickAndClose() throws Exception {
        // videoClickTime is added only when the event is CLICK and the action argument is "close";
        // "start" leaves it out.
        assertEquals("12", request.buildEventRequest(AdEvent.CLICK, LINK, "p", "f", "close", "12").getString("videoClickTime"));
        assertFalse(request.buildEventRequest(AdEvent.CLICK, LINK, "p", "f", "start", "12").has("videoClickTime"));
    }
}
