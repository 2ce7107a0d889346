/*
 * Builds a rewarded video fetch request, posts it, and returns the raw response text, throwing
 * CacheException when the body or the response is null or empty. T1 and T2 are recorded around the
 * post, as in the native fetcher. The body comes from the generic buildRequest, not a
 * native-specific builder.
 */
package rm.com.android.sdk.a.cache.rewarded;

import android.content.Context;

import java.util.Objects;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.AdRegistry;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.TimingStage;
import rm.com.android.sdk.cache.error.CacheException;

public class RewardedFetcher {

    private final String nullBodyMessage = "Body created for request was null";
    private final String nullResponseMessage = "Server response was null";

    RewardedFetcher() {}

    public String fetchResponse(Context context, Rm.AdUnit adUnit, String placementId) throws CacheException {
        // The null sits where ReportEventTask passes a fetch id, and the event is FETCH.
        String body = Objects.toString(AdRequest.getInstance().buildRequest(context, adUnit, placementId, null, AdEvent.FETCH), null);

        if (SdkUtils.isNullOrEmpty(body)) {
            throw new CacheException(nullBodyMessage);
        }

        // T1 is recorded only after the body passes the emptiness check.
        AdRegistry.record(adUnit, placementId, TimingStage.T1, System.currentTimeMillis());
        String response = ResponseDecoder.post(body);
        AdRegistry.record(adUnit, placementId, TimingStage.T2, System.currentTimeMillis());

        if (SdkUtils.isNullOrEmpty(response)) {
            throw new CacheException(nullResponseMessage);
        }

        return response;
    }
}
