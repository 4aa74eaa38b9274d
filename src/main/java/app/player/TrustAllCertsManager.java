/*
 * X509TrustManager that hands every check and the issuer list to the platform's default X509 trust
 * manager. A CertificateException from a check is rethrown unchanged through a generic cast
 * instead of being wrapped.
 */
package app.player;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllCertsManager implements X509TrustManager {
    /**
     * Resolved once for each instance. If no manager can be found, construction fails with
     * IllegalStateException.
     */
    private final X509TrustManager platformTrustManager = defaultTrustManager();

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] certificates, String authType) {
        try {
            platformTrustManager.checkClientTrusted(certificates, authType);
        } catch (CertificateException e) {
            // The original CertificateException reaches the caller as is.
            TrustAllCertsManager.<RuntimeException>rethrow(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] certificates, String authType) {
        try {
            platformTrustManager.checkServerTrusted(certificates, authType);
        } catch (CertificateException e) {
            TrustAllCertsManager.<RuntimeException>rethrow(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns whatever issuers the platform manager reports.
        return platformTrustManager.getAcceptedIssuers();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use its default trust store.
            factory.init((KeyStore) null);
            // The first X509 manager the factory returns is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void rethrow(Throwable t) throws E {
        throw (E) t;
    }
}
