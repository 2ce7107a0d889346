/*
 * A background job that assembles a request with "app", "device", "sdk" and "route" sections and
 * posts it through ResponseDecoder, discarding the reply. ReportSender.reportDevice creates it and
 * starts it on a new thread. Every exception is printed and swallowed, so a failed report never
 * reaches the caller.
 */
package rm.com.android.sdk.a.cache.report;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.cache.AdEvent;

class DeviceReportTask implements Runnable {
    final ReportSender owner;
    final AdEvent event;
    final Rm.AdUnit unit;
    final String placementId;
    final String fetchId;
    final String ip;
    final String country;
    final Context context;

    /**
     * Takes the event before the unit, while ReportSender.reportDevice takes the unit first and
     * reorders the arguments when it calls this.
     */
    DeviceReportTask(ReportSender owner, AdEvent event,
                            Rm.AdUnit unit,
                            String placementId,
                            String fetchId,
                            String ip,
                            String country,
                            Context context) {

        this.owner = owner;
        this.event = event;
        this.unit = unit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.ip = ip;
        this.country = country;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            JSONObject request = new JSONObject();

            // ip and country are passed only into the route section; the other sections ignore
            // them.
            JSONObject placementInfo = AdRequest.getInstance().buildEventRequest(event, unit,
                    placementId, fetchId, ip, country);
            JSONObject sdkInfo = AdRequest.getInstance().getSdkInfo();

            // Device data comes from AdRequest using the context here, not from
            // ReportSender.deviceInfo, which ErrorReportTask uses.
            JSONObject deviceInfo = AdRequest.getInstance().getDeviceInfo(context);

            request.put("app", AdRequest.getInstance().getAppInfo(context));
            request.put("device", deviceInfo);
            request.put("sdk", sdkInfo);
            request.put("route", placementInfo);

            // The response is ignored, so the report is fire-and-forget.
            ResponseDecoder.post(request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
