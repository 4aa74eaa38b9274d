/*
 * Builds one Ktor HttpClient on the OkHttp engine the first time getHttpClient is called and
 * returns that cached instance afterwards. The builder first makes a TLS SSLContext around a
 * chosen trust manager, then hands that socket factory and trust manager to OkHttp and installs
 * the retry and timeout plugins. configText is a top-level variable shared with setConfig.
 */
package cn.obsavan.mtools

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.q_2

import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

//在这里写上配置代码
var configText=""

/**
 * Stays null until the first successful build; setting it back to null makes the next call rebuild
 * the client.
 */
var httpClient:HttpClient?=null;
fun getHttpClient():HttpClient{
    if(httpClient==null){
        httpClient=HttpClient(OkHttp){
            val sslParams = SslUtils.SSLParams()
            try {
                val trustManagers = SslUtils.getTrustManagers()
                val sslContext = SSLContext.getInstance("TLS")
                // wrap the first X509 trust manager found, or fall back when none are provided
                val trustManager: X509TrustManager = if (trustManagers != null) {
                    SslUtils.WrappedTrustManager(trustManagers.firstOrNull { it is X509TrustManager } as X509TrustManager?)
                } else {
                    SslUtils.FallbackTrustManager()
                }
                // Null key managers and a null random source leave both to the JSSE defaults.
                sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
                sslParams.sSLSocketFactory = sslContext.socketFactory
                sslParams.trustManager = trustManager
            } catch (e: NoSuchAlgorithmException) {
                // Setup failures become AssertionError, which escapes getHttpClient before
                // httpClient is assigned, so the cache stays null and the next call tries again.
                throw AssertionError(e)
            } catch (e: KeyManagementException) {
                throw AssertionError(e)
            } catch (e: KeyStoreException) {
                throw AssertionError(e)
            }

            engine {
                config {
                    val args = arrayOf<Any>("setonf")
                    val builder = StringBuilder("mlog:")
                    for (arg in args) {
                        builder.append(arg)
                        builder.append(",")
                    }
                    if (builder.isNotEmpty()) {
                        builder.deleteCharAt(builder.length - 1)
                    }
                    print(builder.append("\n").toString())
                    sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                }
            }

            install(HttpRequestRetry){
                // One retry means at most two attempts per request, and timeouts are retried too.
                retryOnException(maxRetries = 1, retryOnTimeout = true)
                exponentialDelay()
            }

            install(HttpTimeout){
                // Ten minutes for a whole request, while connecting and socket inactivity are each
                // capped at thirty seconds.
                val timeout = 600000L;
                requestTimeoutMillis = timeout
                socketTimeoutMillis = 30000L; connectTimeoutMillis = 30000L;
            }

            install(q_2.c){
                b = true
            }

        }
    }
    return httpClient!!;
}
