/*
 * Builds the SDK section from the given name, using "android" when the name is null, plus a fixed
 * version string. Each put is guarded on its own, so a failure on one key still returns the other.
 */
package rm.com.android.sdk.request.info;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.cache.ErrorReport;

public final class SdkInfo {

    public static JSONObject buildSdkJson(final String sdkName) {
        JSONObject sdkInfo = new JSONObject();
        try {
            sdkInfo.put("name", sdkName != null ? sdkName : "android");
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("name" + "getSdkInformationJson").build().send();
        }

        try {
            sdkInfo.put("version", "10.0.0");
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport(e).withLocation("version" + "getSdkInformationJson").build().send();
        }

        return sdkInfo;
    }
}
