package cn.obsavan.mtools.download

import io.ktor.client.request.HttpRequestBuilder

class HeadHeaderSetter(
    private val head: HttpRequestBuilder
): (String, List<String>) -> Unit {

    /**
     * Adds every value of the header named s to the request.
     */
    override fun invoke(s: String, strings: List<String>) {
        head.headers.appendAll(s, strings)
    }
}
