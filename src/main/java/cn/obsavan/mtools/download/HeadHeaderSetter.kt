package cn.obsavan.mtools.download

import io.ktor.client.request.HttpRequestBuilder

class HeadHeaderSetter(
    private val head: HttpRequestBuilder
): (String, List<String>) -> Unit {

    /**
     * Values are passed first and the name second.
     */
    override fun invoke(s: String, strings: List<String>) {
        head.c.c(strings, s)
    }
}
