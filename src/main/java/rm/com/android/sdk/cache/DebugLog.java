package rm.com.android.sdk.cache;

import android.util.Log;

/**
 * Verbose tracing of what the SDK does, under the tag "RmSdkDebug".
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String message) {
        Log.v("RmSdkDebug", String.valueOf(message));
    }
}
