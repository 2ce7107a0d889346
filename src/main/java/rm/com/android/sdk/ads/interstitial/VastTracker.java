/*
 * Fires the tracking pings of one video event on a new background thread, requesting each URL in
 * list order and only logging the response code or the failure. Nothing is reported back to the
 * caller.
 */
package rm.com.android.sdk.ads.interstitial;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rm.com.android.sdk.cache.DebugLog;

/**
 * Requests the tracking URLs of a video event (VastTracking), off the main thread.
 */
class VastTracker {

    static void track(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // The thread walks its own copy, so later changes to the caller's list don't affect the
        // pings already started.
        final List<String> copy = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : copy) {
                    request(url);
                }
            }
        }).start();
    }

    private static void request(String url) {
        try {
            // Each ping waits at most 10 s to connect and 10 s to read, and getResponseCode is
            // what sends the request.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            DebugLog.log("tracking " + url + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            // A bad URL or network failure only logs, so the remaining URLs are still requested.
            DebugLog.log("tracking " + url + " failed: " + e);
        }
    }
}
