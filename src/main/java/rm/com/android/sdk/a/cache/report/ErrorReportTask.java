/*
 * A background job that posts an error report built from the caller's error JSON, route info for
 * an ERROR event, SDK info, and the short device description from ReportSender.deviceInfo. It
 * sends through ResponseDecoder.postError rather than post. Exceptions are printed and dropped.
 */
package rm.com.android.sdk.a.cache.report;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.cache.AdEvent;

class ErrorReportTask implements Runnable {

    final ReportSender owner;
    final Rm.AdUnit unit;
    final String placementId;
    final String fetchId;
    final JSONObject error;

    ErrorReportTask(ReportSender owner, Rm.AdUnit unit, String placementId, String fetchId, JSONObject error) {
        this.owner = owner;
        this.unit = unit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.error = error;
    }

    @Override
    public void run() {
        try {
            JSONObject request = new JSONObject();

            JSONObject placementInfo = AdRequest.getInstance().buildPlacementInfo(AdEvent.ERROR,
                    null, unit, placementId, fetchId, null, null);
            JSONObject sdkInfo = AdRequest.getInstance().getSdkInfo();

            // Reached through owner because deviceInfo needs no Context; it reads only Build
            // constants and the default locale.
            JSONObject deviceInfo = owner.deviceInfo();

            request.put("error", error);
            request.put("route", placementInfo);
            request.put("sdk", sdkInfo);
            request.put("device", deviceInfo);

            // The error JSON is placed as given, so its shape is decided by whoever called
            // reportError.
            ResponseDecoder.postError(request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
