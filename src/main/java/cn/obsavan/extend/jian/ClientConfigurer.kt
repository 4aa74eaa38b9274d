package cn.obsavan.extend.jian

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout

/**
 * Configuration block for a ktor HttpClient; kind picks the setup.
 */
class ClientConfigurer(private val kind: Int) : (HttpClientConfig<*>) -> Unit {

    override fun invoke(config: HttpClientConfig<*>) {
        when (kind) {
            // The download client: one retry after an exception, timeouts included, with growing
            // delays; 10 minutes for a whole request, 30 s to connect or between socket reads.
            1 -> {
                config.install(HttpRequestRetry) {
                    retryOnException(maxRetries = 1, retryOnTimeout = true)
                    exponentialDelay()
                }
                config.install(HttpTimeout) {
                    requestTimeoutMillis = 10L * 60 * 1000
                    connectTimeoutMillis = 30 * 1000L
                    socketTimeoutMillis = 30 * 1000L
                }
            }
        }
    }
}
