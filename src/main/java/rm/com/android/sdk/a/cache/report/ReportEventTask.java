/*
 * Builds the full request for a single ad event on its own thread and posts it. The reply is
 * ignored.
 */
package rm.com.android.sdk.a.cache.report;

import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.ErrorReport;

/**
 * Sends an event request.
 */
class ReportEventTask implements Runnable {

    final ReportSender owner;
    final Context context;
    final Rm.AdUnit unit;
    final String placementId;
    final String fetchId;
    final AdEvent event;

    ReportEventTask(ReportSender owner, Context context,
                    Rm.AdUnit unit,
                    String placementId,
                    String fetchId,
                    AdEvent event) {
        this.owner = owner;
        this.context = context;
        this.unit = unit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            // buildRequest receives the same argument order as a fetch, with the real fetch id and
            // event in place of null and FETCH.
            ResponseDecoder.post(AdRequest.getInstance().buildRequest(context, unit, placementId, fetchId, event).toString());
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport(e)
                    .withLocation("report:" + event.toString())
                    .withFetchId(fetchId)
                    .withPlacementId(placementId)
                    .build()
                    .send();
        }
    }
}
