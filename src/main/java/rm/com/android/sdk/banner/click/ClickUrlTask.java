/*
 * Runs on a background thread to fetch the click URL for a clicked ad and hand it to the
 * ClickHandler. It builds a CLICK request with the fetch id, posts it, reads "clickUrl" from the
 * JSON reply and calls handleClickWithCallback on this same thread. A null reply is reported and
 * ends the task. Exceptions thrown inside the try block, such as a malformed reply or a context
 * that is not an Activity, are also reported and end it, with nothing opened.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.banner.click.ClickOverlayView.CloseCallback;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.JsonUtils;
import rm.com.android.sdk.cache.ErrorReport;

class ClickUrlTask implements Runnable {
    final ClickHandler owner;
    final Context context;
    final AdUnit unit;
    final String placementId;
    final String fetchId;
    final CloseCallback closeCallback;

    ClickUrlTask(ClickHandler clickHandler, Context context, AdUnit unit, String placementId, String fetchId, CloseCallback closeCallback) {
        this.owner = clickHandler;
        this.context = context;
        this.unit = unit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.closeCallback = closeCallback;
    }

    public void run() {
        String internalClickRequestBody = AdRequest.getInstance().buildRequest(this.context, this.unit, this.placementId, this.fetchId, AdEvent.CLICK).toString();
        String response = ResponseDecoder.post(internalClickRequestBody);
        try {
            if (response == null) {
                // No real exception exists for a null reply, so a fresh one supplies the stack
                // trace for the report.
                new ErrorReport(new Exception()).withAdUnit(this.unit).withLocation("getUrlFromServerAndOpenNull").withPlacementId(this.placementId).withFetchId(this.fetchId).build().send();
                return;
            }
            JSONObject responseObject = new JSONObject(response);
            String clickUrl = JsonUtils.getString(responseObject, "clickUrl");
            // ClickHandler.click passes its host activity as the context, so the cast holds on
            // that path.
            this.owner.handleClickWithCallback((Activity) this.context, clickUrl, this.placementId, this.closeCallback, this.unit, this.fetchId);
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport(e).withAdUnit(this.unit).withLocation("getUrlFromServerAndOpen").withPlacementId(this.placementId).withFetchId(this.fetchId).build().send();
        }
    }
}
