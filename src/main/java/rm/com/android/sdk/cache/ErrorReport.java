/*
 * Collects the context of one failure and posts it to the ad server. Each with… setter stores one
 * field and returns the same instance, so calls chain, and build() hands back that instance
 * unchanged. send() first writes a log line, then passes the ad unit, placement id and fetch id to
 * ReportSender.reportError. With them goes the JSON "error" object from toJson, which holds the
 * throwable, the location, campaign and detail, and an optional nested certificate object.
 */
package rm.com.android.sdk.cache;

import android.util.Log;

import java.security.cert.X509Certificate;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.a.cache.report.ReportSender;

/**
 * One error report: the throwable and where it happened, with the ad unit, placement, fetch and
 * campaign it concerns, a detail (often a url) and a certificate, each optional. send() posts it
 * to the ad server through ReportSender.reportError.
 */
public class ErrorReport {
    /**
     * Set only by the constructor and possibly null; then toJson writes no exception keys and
     * send() logs an empty suffix.
     */
    private final Throwable throwable;
    private Rm.AdUnit adUnit;
    private String location;
    private String placementId;
    private String fetchId;
    private String campaignId;
    private String detail;
    private X509Certificate certificate;

    public ErrorReport(Throwable throwable) {
        this.throwable = throwable;
    }

    public ErrorReport withAdUnit(Rm.AdUnit adUnit) {
        this.adUnit = adUnit;
        return this;
    }

    public ErrorReport withLocation(String location) {
        this.location = location;
        return this;
    }

    public ErrorReport withPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public ErrorReport withFetchId(String fetchId) {
        this.fetchId = fetchId;
        return this;
    }

    public ErrorReport withCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public ErrorReport withDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public ErrorReport withCertificate(X509Certificate certificate) {
        this.certificate = certificate;
        return this;
    }

    /**
     * Does no checking or copying: any field left unset stays null, and later setter calls still
     * change the object that is sent.
     */
    public ErrorReport build() {
        return this;
    }

    /**
     * The "error" section of the report.
     */
    private JSONObject toJson() {
        JSONObject error = new JSONObject();
        // org.json's put with a null value removes the key, so a null message or an unset
        // location, campaign or detail is left out of the JSON instead of written as null.
        if (throwable != null) {
            JsonUtils.put(error, "exception", throwable.getClass().getName());
            JsonUtils.put(error, "message", throwable.getMessage());
            JsonUtils.put(error, "stackTrace", Log.getStackTraceString(throwable));
        }
        JsonUtils.put(error, "location", location);
        JsonUtils.put(error, "campaignId", campaignId);
        JsonUtils.put(error, "detail", detail);
        if (certificate != null) {
            JSONObject cert = new JSONObject();
            JsonUtils.put(cert, "subject", certificate.getSubjectX500Principal().getName());
            JsonUtils.put(cert, "issuer", certificate.getIssuerX500Principal().getName());
            // getTime gives milliseconds since the epoch, so the validity bounds are sent as plain
            // numbers and not as formatted dates.
            JsonUtils.put(cert, "notBefore", certificate.getNotBefore().getTime());
            JsonUtils.put(cert, "notAfter", certificate.getNotAfter().getTime());
            JsonUtils.put(error, "certificate", cert);
        }
        return error;
    }

    public void send() {
        // String concatenation turns a null location into the text "null" in this log line, while
        // the report itself omits that key.
        AdLog.error("Error report: " + location + " " + (throwable == null ? "" : throwable.toString()));
        new ReportSender().reportError(adUnit, placementId, fetchId, toJson());
    }
}
