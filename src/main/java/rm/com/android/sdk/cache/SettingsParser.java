package rm.com.android.sdk.cache;

import org.json.JSONObject;

/**
 * Applies the "settings" object that comes with every ad: "locationEnabled" (whether requests carry
 * the device's location) and "expiry" (seconds a cached ad stays valid). A key that is absent keeps
 * the value it had.
 */
public final class SettingsParser {
    public static volatile boolean locationEnabled = false;
    public static volatile long expirySeconds = 3600;

    private SettingsParser() {
    }

    public static void parse(JSONObject settings) {
        if (settings == null) return;
        if (settings.has("locationEnabled"))
            locationEnabled = settings.optBoolean("locationEnabled", locationEnabled);
        if (settings.has("expiry"))
            expirySeconds = settings.optLong("expiry", expirySeconds);
    }
}
