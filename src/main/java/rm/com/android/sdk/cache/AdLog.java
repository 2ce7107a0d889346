/*
 * Wraps android.util.Log so that info, error and debug messages all go out under one shared tag.
 */
package rm.com.android.sdk.cache;

import android.util.Log;

/**
 * The SDK's log, under the tag "RmSdk".
 */
public final class AdLog {
    static final String TAG = "RmSdk";

    private AdLog() {
    }

    public static void info(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
