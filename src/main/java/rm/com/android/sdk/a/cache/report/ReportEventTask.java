package rm.com.android.sdk.a.cache.report;

import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.ErrorReport;

/**
 * Sends an event request. requestId receives the placement id and adId receives the fetch id,
 * following the argument order in ReportSender.reportEvent.
 */
class ReportEventTask implements Runnable {

    final ReportSender owner;
    final Context context;
    final Rm.AdUnit unit;
    final String requestId;
    final String adId;
    final AdEvent event;

    ReportEventTask(ReportSender owner, Context context,
                    Rm.AdUnit unit,
                    String requestId,
                    String adId,
                    AdEvent event) {
        this.owner = owner;
        this.context = context;
        this.unit = unit;
        this.requestId = requestId;
        this.adId = adId;
        this.event = event;
    }

    @Override
    public void run() {
        // Failures are reported through ErrorReport instead of escaping the background thread.
        try {
            ResponseDecoder.post(AdRequest.getInstance().buildRequest(context, unit, requestId, adId, event).toString());
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport(e)
                    .withLocation("report:" + event.toString())
                    .withFetchId(adId)
                    .withPlacementId(requestId)
                    .build()
                    .send();
        }
    }
}
