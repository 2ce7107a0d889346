/*
 * Gathers device facts for the request's device section: screen size and density, hardware and OS
 * strings, locale, default browser, advertising id and, when settings allow it, the last known
 * location. One shared instance loads everything on first use. Each later getInstance call reloads
 * only the location, while orientation is read fresh on every toJson. Reads go through the
 * application context kept at init.
 */
package rm.com.android.sdk.request.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONObject;

import rm.com.android.sdk.cache.AdvertisingIdHelper;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.SettingsParser;

public class DeviceInfo {
    private static DeviceInfo instance;
    /**
     * init replaces this with the context's own metrics, and loadScreenInfo copies from it, so it
     * must be set before screen info loads.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    private JSONObject screenInfo;
    private JSONObject location;
    private String manufacturer;
    private String model;
    private String apiLevel;
    private String osVersion;
    private String locale;
    private String browser;
    private String limitAdTracking;
    private String advertisingId;
    private Context context;
    private int widthPixels;
    private int heightPixels;
    private float density;
    private int densityDpi;

    private DeviceInfo(Context context) {
        init(context);
    }

    /**
     * The first call loads everything from the given context. Later calls ignore their context and
     * refresh only the location.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null)
                    instance = new DeviceInfo(context);
            }
        } else {
            instance.refresh();
        }
        return instance;
    }

    /**
     * Latitude, longitude and accuracy are stored as strings.
     */
    private void putLocation(JSONObject location, Location mostRecentLocation) {
        JsonUtils.put(location, "latitude", Double.toString(mostRecentLocation.getLatitude()));
        JsonUtils.put(location, "longitude", Double.toString(mostRecentLocation.getLongitude()));
        JsonUtils.put(location, "accuracy", Float.toString(mostRecentLocation.getAccuracy()));
    }

    /**
     * Only the application context is kept, so the singleton holds no Activity past its life.
     */
    private void init(Context context) {
        this.context = context.getApplicationContext();
        displayMetrics = context.getResources().getDisplayMetrics();
        // The order matters: screen info reads the displayMetrics set just above, and the later
        // loaders use the stored context.
        loadScreenInfo();
        loadDeviceInfo();
        loadAdvertisingId();
        loadLocation();
    }

    private void refresh() {
        loadLocation();
    }

    /**
     * This is a snapshot taken once at init, so width and height keep their first values even
     * though orientation is read again on each toJson.
     */
    private void loadScreenInfo() {
        screenInfo = new JSONObject();

        heightPixels = displayMetrics.heightPixels;
        widthPixels = displayMetrics.widthPixels;
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;

        JsonUtils.put(screenInfo, "width", Integer.toString(widthPixels));
        JsonUtils.put(screenInfo, "height", Integer.toString(heightPixels));
        JsonUtils.put(screenInfo, "scale", Float.toString(density));
        JsonUtils.put(screenInfo, "density_dpi", Integer.toString(densityDpi));
    }

    private void loadDeviceInfo() {
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        apiLevel = Integer.toString(Build.VERSION.SDK_INT);
        // For example, en_US becomes en-US.
        locale = Locale.getDefault().toString().replace('_', '-');
        // Resolves which app handles a plain http URL, to report the default browser package. If
        // nothing resolves, no browser is reported.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo defaultBrowser = context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        browser = defaultBrowser == null ? null : defaultBrowser.activityInfo.packageName;
    }

    private void loadAdvertisingId() {
        try {
            // Any failure is logged here and both fields stay null.
            AdvertisingIdHelper.AdvertisingIdInfo adInfo = AdvertisingIdHelper.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                limitAdTracking = Boolean.toString(adInfo.isLimitAdTrackingEnabled());
                advertisingId = adInfo.getId();
            }

        } catch (Exception e) {
            Log.d("AdvertisingIdClient", String.valueOf(e.getMessage()));
        }
    }

    /**
     * When location is disabled in settings, the previous value is kept, which is null before any
     * enabled load. When it is enabled, the object is reset first, so a missing service or no
     * usable fix leaves an empty object. The GPS fix needs fine location permission and the
     * network fix needs coarse location permission.
     */
    private void loadLocation() {
        if (SettingsParser.locationEnabled) {
            location = new JSONObject();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) return;

            Location networkLocation = null;
            Location gpsLocation = null;

            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // if there are both values use the latest one
            if (gpsLocation == null && networkLocation == null) return;

            if (gpsLocation == null) {
                putLocation(location, networkLocation);
            } else if (networkLocation == null) {
                putLocation(location, gpsLocation);
            } else if (gpsLocation.getTime() >= networkLocation.getTime()) {
                putLocation(location, gpsLocation);
            } else {
                putLocation(location, networkLocation);
            }
        }
    }

    /**
     * Combines the cached fields with a freshly read orientation.
     */
    public JSONObject toJson() {
        JSONObject deviceInfo = new JSONObject();

        JsonUtils.put(deviceInfo, "screen", screenInfo);
        JsonUtils.put(deviceInfo, "orientation", getOrientation());
        JsonUtils.put(deviceInfo, "manufacturer", manufacturer);
        JsonUtils.put(deviceInfo, "model", model);
        JsonUtils.put(deviceInfo, "api", apiLevel);
        JsonUtils.put(deviceInfo, "os_version", osVersion);
        JsonUtils.put(deviceInfo, "locale", locale);
        JsonUtils.put(deviceInfo, "browser", browser);
        JsonUtils.put(deviceInfo, "identifier_for_advertising", advertisingId);
        JsonUtils.put(deviceInfo, "limit_ad_tracking", limitAdTracking);
        JsonUtils.put(deviceInfo, "location", location);

        return deviceInfo;
    }

    /**
     * Turns the display rotation into degrees as a string. Any other rotation value gives "-1".
     */
    public String getOrientation() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0) return "0";
        if (rotation == Surface.ROTATION_90) return "90";
        if (rotation == Surface.ROTATION_180) return "180";
        if (rotation == Surface.ROTATION_270) return "270";
        return "-1";
    }
}
