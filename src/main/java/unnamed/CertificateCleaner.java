/*
 * Abstract step that reduces a peer certificate chain to a list of accepted certificates, with
 * instances built by the current Platform.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * 能够返回已被接受的证书的干净列表。
 */
public abstract class CertificateCleaner {

  /**
   * 返回当前平台的证书清洗器。
   */
  public static CertificateCleaner create(X509TrustManager trustManager) {
    // The trust manager is passed through as given, and which subclass comes back depends on the
    // Platform.
    return Platform.get().buildCertificateCleaner(trustManager);
  }

  public abstract List<Certificate> clean(List<Certificate> chain,
      String hostname) throws SSLPeerUnverifiedException;

}
