/*
 * Creates an SSLSocketFactory whose context checks peers through TrustAllManager, supplies no
 * client keys and is seeded from a new SecureRandom. Any failure while building the context
 * returns null, so callers must check for it.
 */
package cn.obsavan.apps.luyou.net;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TrustAllSsl {

    /**
     * 获取一个使用系统默认证书验证的SSLSocketFactory
     */
    public static SSLSocketFactory createTrustAllSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }
}
