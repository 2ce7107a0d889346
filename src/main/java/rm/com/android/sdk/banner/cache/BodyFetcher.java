/*
 * Builds a fetch request body for an ad unit and zone, posts it, and returns the raw response
 * text. Timing stages T1 and T2 are recorded around the post. A null or empty request body or
 * response is raised as a CacheException, so callers handle both as a single failure type.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;

import java.util.Objects;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.AdRegistry;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.TimingStage;
import rm.com.android.sdk.cache.error.CacheException;

public class BodyFetcher {
    private final String nullResponseMessage = "Server response was null";
    private final String nullBodyMessage = "Body created for request was null";

    BodyFetcher() {
    }

    public String fetchBody(Context context, AdUnit adUnit, String zoneId) throws CacheException {
        // The null default keeps a null request as null rather than the text "null", so the
        // emptiness check below catches it.
        String requestBody = Objects.toString(AdRequest.getInstance().buildRequest(context, adUnit, zoneId, null, AdEvent.FETCH), null);
        if (SdkUtils.isNullOrEmpty(requestBody)) {
            throw new CacheException(nullBodyMessage);
        }
        // T1 and T2 bracket only the post, so their difference measures how long the post took.
        AdRegistry.record(adUnit, zoneId, TimingStage.T1, System.currentTimeMillis());
        String response = ResponseDecoder.post(requestBody);
        AdRegistry.record(adUnit, zoneId, TimingStage.T2, System.currentTimeMillis());
        if (!SdkUtils.isNullOrEmpty(response)) {
            return response;
        }
        throw new CacheException(nullResponseMessage);
    }
}
