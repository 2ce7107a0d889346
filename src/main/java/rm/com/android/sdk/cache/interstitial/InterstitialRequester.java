/*
 * Builds the fetch request body for a fullscreen ad, posts it, and returns the raw non-empty
 * server response or throws CacheException. Timing stages T1 and T2 are recorded just before and
 * just after the network call.
 */
package rm.com.android.sdk.cache.interstitial;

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

public class InterstitialRequester
{
    private final String nullResponseMessage;
    private final String nullBodyMessage;

    InterstitialRequester()
    {
        nullResponseMessage = "Server response was null";
        nullBodyMessage = "Body created for request was null";
    }

    public String fetchBody(Context context, Rm.AdUnit adUnit, String adId) throws CacheException
    {
        // Objects.toString with a null default keeps a null request as null rather than the text
        // "null", so the empty check below catches it.
        String body = Objects.toString(AdRequest.getInstance().buildRequest(context, Rm.AdUnit.INTERSTITIAL, adId, null, AdEvent.FETCH), null);

        if(SdkUtils.isNullOrEmpty(body))
            throw new CacheException(nullBodyMessage);

        // T1 is recorded only once a body exists, so a request that fails to build leaves no
        // timing entry.
        AdRegistry.record(adUnit, adId, TimingStage.T1, System.currentTimeMillis());

        String response = ResponseDecoder.post(body);

        // T2 is recorded before the emptiness check, so it is present even when the response then
        // causes a CacheException.
        AdRegistry.record(adUnit, adId, TimingStage.T2, System.currentTimeMillis());

        if(SdkUtils.isNullOrEmpty(response))
            throw new CacheException(nullResponseMessage);

        return response;
    }
}
