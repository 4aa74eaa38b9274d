/*
 * Lazily builds two OkHttp clients and caches them in static fields. The keep-alive client uses
 * caller-chosen timeouts and OkHttp's default redirect following. The short client uses fixed
 * 20-second timeouts and does not follow plain redirects. Both use the socket factory and trust
 * manager from SslConfigs.createSslConfig and log through exo.media.CurlLoggingInterceptor;
 * getDefaultClient chooses between them from a flag bit.
 */
package app.files;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpClients {
  @Nullable
  public static OkHttpClient longClient;
  @Nullable
  public static OkHttpClient shortClient;

  @NotNull
  public static OkHttpClient getClient(long timeout, boolean keepAlive) {
    // timeout is used only when the keep-alive client is first built; later calls get the cached
    // client whatever timeout they pass, and the short client ignores timeout entirely.
    if (keepAlive) {
      if (longClient == null) {
        SslConfigs.SslConfig sslConfig = SslConfigs.createSslConfig();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        SSLSocketFactory socketFactory = sslConfig.socketFactory;
        X509TrustManager trustManager = sslConfig.trustManager;
        builder.sslSocketFactory(socketFactory, trustManager);
        builder.followSslRedirects(true);
        builder.addInterceptor(new exo.media.CurlLoggingInterceptor());
        longClient = builder.build();
      }

      return longClient;
    } else {
      if (shortClient == null) {
        SslConfigs.SslConfig sslConfig = SslConfigs.createSslConfig();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        // Redirect responses go back to the caller instead of being followed.
        builder.followRedirects(false);
        SSLSocketFactory socketFactory = sslConfig.socketFactory;
        X509TrustManager trustManager = sslConfig.trustManager;
        builder.sslSocketFactory(socketFactory, trustManager);
        builder.followSslRedirects(true);
        builder.addInterceptor(new exo.media.CurlLoggingInterceptor());
        shortClient = builder.build();
      }

      return shortClient;
    }
  }

  public static OkHttpClient getDefaultClient(int flags, boolean keepAlive) {
    // Bit 0 of flags forces the short client; otherwise keepAlive decides. E.g. flags 3 gives the
    // short client even when keepAlive is true. flags 2 with keepAlive true gives the long one,
    // built with 20000 ms timeouts if this is its first use.
    return (flags & 1) == 0 ? getClient(20000L, keepAlive) : getClient(20000L, false);
  }
}
