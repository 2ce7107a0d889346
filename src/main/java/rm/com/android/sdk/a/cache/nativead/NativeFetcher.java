/*
 * Builds the body of a native fetch request, posts it, and returns the raw response text. A
 * CacheException is thrown when the body or the response is null or empty. Timing marks T1 and T2
 * are recorded immediately before and after the post, so the gap between them spans the request.
 */
package rm.com.android.sdk.a.cache.nativead;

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

public class NativeFetcher {

    private final String nullBodyMessage = "Body created for request was null";
    private final String nullResponseMessage = "Server response was null";

    NativeFetcher() {
    }

    public String fetchResponse(Context context,
                                Rm.Native nativeType,
                                Rm.AdUnit adUnit,
                                String placementId,
                                Integer width,
                                Integer height) throws CacheException {

        // Objects.toString with a null default keeps a null request as null, instead of the text
        // "null", so the emptiness check below catches it.
        String body = Objects.toString(AdRequest.getInstance().buildNativeRequest(
                context,
                nativeType,
                adUnit,
                placementId,
                null,
                AdEvent.FETCH,
                width,
                height
        ), null);

        // An empty or null body throws before anything is sent, so no timing marks are recorded
        // for that attempt.
        if (SdkUtils.isNullOrEmpty(body)) {
            throw new CacheException(nullBodyMessage);
        }

        AdRegistry.record(adUnit, placementId, TimingStage.T1, System.currentTimeMillis());
        String response = ResponseDecoder.post(body);
        AdRegistry.record(adUnit, placementId, TimingStage.T2, System.currentTimeMillis());

        // An empty response throws after T2 has already been recorded.
        if (SdkUtils.isNullOrEmpty(response)) {
            throw new CacheException(nullResponseMessage);
        }

        return response;
    }
}
