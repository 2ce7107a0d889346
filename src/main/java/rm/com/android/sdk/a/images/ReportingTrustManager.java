/*
 * Server certificate checker that ImageDownloader installs as the default for HTTPS connections.
 * checkServerTrusted first tests the dates on the leaf certificate. An expired or not-yet-valid
 * leaf is reported with the certificate attached and the exception is rethrown. The whole chain is
 * then passed to the platform's default X509 trust manager, whose exception ends the handshake.
 */
package rm.com.android.sdk.a.images;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.ErrorReport;

final class ReportingTrustManager implements X509TrustManager
{

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (chain != null)
        {
            try
            {
                // checkValidity compares the leaf's notBefore and notAfter against the current
                // time. Only these two outcomes are reported here; other chain errors come from
                // the system check below.
                chain[0].checkValidity();
            }
            catch (CertificateExpiredException e)
            {
                e.printStackTrace();
                new ErrorReport(e).withAdUnit(Rm.AdUnit.BANNER).withLocation("trustAllHosts").withCertificate(chain[0]).build().send();
                throw e;
            }
            catch (CertificateNotYetValidException e)
            {
                e.printStackTrace();
                new ErrorReport(e).withAdUnit(Rm.AdUnit.BANNER).withLocation("trustAllHosts").withCertificate(chain[0]).build().send();
                throw e;
            }
            // Verify the chain against the platform's trusted certificate authorities
            systemTrustManager().checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }

    /**
     * Builds a default-algorithm factory on each call; init with a null KeyStore loads the
     * platform's installed CA certificates. Any setup error, or a factory that returns no X509
     * manager, becomes a CertificateException, so the handshake fails.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException
    {
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                {
                    return (X509TrustManager) manager;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system trust manager available");
    }
}
