/*
 * Builds a TLS SSLContext around the platform's default X.509 trust manager. It returns the
 * context's socket factory paired with that trust manager, the two values OkHttp's
 * sslSocketFactory takes.
 */
package app.files;

import cn.obsavan.apps.utils.UtilityAdapter;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslConfigs {
  public static SslConfig createSslConfig() {
    SslConfig config = new SslConfig();

    try {
      SSLContext sslcontext = SSLContext.getInstance("TLS");
      // 使用系统默认的证书校验
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory load the system's default trust store.
      factory.init((KeyStore) null);
      // Only the first trust manager is used, and it is cast to X509TrustManager.
      X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
      sslcontext.init(null, new TrustManager[]{trustManager}, null);
      config.socketFactory = sslcontext.getSocketFactory();
      config.trustManager = trustManager;
      return config;
    } catch (NoSuchAlgorithmException e) {
      // Each failure goes to UtilityAdapter.throwAssertion; the null return is reached only if
      // that call returns normally.
      UtilityAdapter.throwAssertion(e);
      return null;
    } catch (KeyManagementException e) {
      UtilityAdapter.throwAssertion(e);
      return null;
    } catch (KeyStoreException e) {
      UtilityAdapter.throwAssertion(e);
      return null;
    }
  }

  /**
   * Plain holder filled by createSslConfig; on success both fields are set together.
   */
  public static final class SslConfig {
    public SSLSocketFactory socketFactory;
    public X509TrustManager trustManager;
  }
}
