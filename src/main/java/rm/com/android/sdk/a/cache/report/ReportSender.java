/*
 * Sends telemetry without blocking: each public method wraps its arguments in a task and starts it
 * on a new Thread, returning at once with no result or error. There is no pool or queue, so every
 * call gets its own thread and the order in which reports arrive is not fixed. deviceInfo builds
 * the small device object that ErrorReportTask reads through its owner reference.
 */
package rm.com.android.sdk.a.cache.report;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.DebugLog;
import rm.com.android.sdk.cache.JsonUtils;

public class ReportSender {

    public void reportEvent(Context context, Rm.AdUnit adUnit, String placementId, String fetchId, AdEvent event) {
        DebugLog.log("Reporting " + event);
        new Thread(new ReportEventTask(this, context, adUnit, placementId, fetchId, event)).start();
    }

    public void logMessage(String message) {
        new Thread(new LogMessageTask(this, message)).start();
    }

    public void reportError(Rm.AdUnit adUnit, String placementId, String fetchId, JSONObject error) {
        new Thread(new ErrorReportTask(this, adUnit, placementId, fetchId, error)).start();
    }

    public void reportDevice(Rm.AdUnit adUnit,
                             AdEvent event,
                             String placementId,
                             String fetchId,
                             String ip,
                             String country,
                             Context context) {

        // reportDevice takes the unit before the event, but DeviceReportTask's constructor takes
        // the event first.
        new Thread(new DeviceReportTask(this, event, adUnit, placementId, fetchId, ip, country, context)).start();
    }

    // Basic device description attached to error reports
    final JSONObject deviceInfo() {
        JSONObject device = new JSONObject();

        JsonUtils.put(device, "manufacturer", Build.MANUFACTURER);
        JsonUtils.put(device, "model", Build.MODEL);
        JsonUtils.put(device, "os_version", android.os.Build.VERSION.RELEASE);
        // The API level is sent as text, for example SDK_INT 30 becomes "30".
        JsonUtils.put(device, "api", Integer.toString(Build.VERSION.SDK_INT));
        // The default locale prints with an underscore, so "en_US" is sent as "en-US".
        JsonUtils.put(device, "locale", Locale.getDefault().toString().replace('_', '-'));

        return device;
    }
}
