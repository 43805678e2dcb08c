/*
 * Wraps OkHttp's CertificateChainCleaner behind the app's CertificateCleaner type. get returns a
 * new Platform on every call. buildCertificateCleaner binds one cleaner to a trust manager, and
 * each later clean call goes to that cleaner.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * Builds certificate chain cleaners; OkHttp's cleaner does the work.
 */
public class Platform {

    public static Platform get() {
        return new Platform();
    }

    public CertificateCleaner buildCertificateCleaner(X509TrustManager trustManager) {
        final okhttp3.internal.tls.CertificateChainCleaner cleaner = okhttp3.internal.tls.CertificateChainCleaner.get(trustManager);

        return new CertificateCleaner() {
            @Override
            public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
                // OkHttp throws SSLPeerUnverifiedException when no chain to a trusted certificate
                // can be built.
                return cleaner.clean(chain, hostname);
            }
        };
    }
}
