/*
 * Builds the link fetch request body for the given ad unit, posts it, and returns the non-empty
 * response, throwing CacheException when either the body or the response is null or empty. T1 and
 * T2 timings bracket the network call.
 */
package rm.com.android.sdk.cache.link;

import android.content.Context;

import java.util.Objects;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.service.ResponseDecoder;
import rm.com.android.sdk.request.AdRequest;
import rm.com.android.sdk.cache.AdEvent;
import rm.com.android.sdk.cache.AdRegistry;
import rm.com.android.sdk.cache.SdkUtils;
import rm.com.android.sdk.cache.TimingStage;
import rm.com.android.sdk.cache.error.CacheException;

public class LinkRequester
{
    private final String nullResponseMessage;
    private final String nullBodyMessage;

    LinkRequester()
    {
        nullResponseMessage = "Server response was null";
        nullBodyMessage = "Body created for request was null";
    }

    public String fetchBody(Context context, Rm.AdUnit adUnit, String adId) throws CacheException
    {
        // The null default of Objects.toString keeps a missing request as null so the emptiness
        // check catches it instead of seeing "null".
        String body = Objects.toString(AdRequest.getInstance().buildRequest(context, adUnit, adId, null, AdEvent.FETCH), null);

        if(SdkUtils.isNullOrEmpty(body))
            throw new CacheException(nullBodyMessage);

        // T1 is recorded only after a usable body exists.
        AdRegistry.record(adUnit, adId, TimingStage.T1, System.currentTimeMillis());

        String response = ResponseDecoder.post(body);

        // T2 is recorded before the response check, so it exists even when an empty response then
        // throws.
        AdRegistry.record(adUnit, adId, TimingStage.T2, System.currentTimeMillis());

        if(SdkUtils.isNullOrEmpty(response))
            throw new CacheException(nullResponseMessage);

        return response;
    }
}
