/*
 * Implements the javax.net.ssl HostnameVerifier callback with a verify that returns true whatever
 * host name and session it is given.
 */
package rm.com.android.sdk.a.images;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name.
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
