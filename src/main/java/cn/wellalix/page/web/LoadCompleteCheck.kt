/*
 * Sleeps the calling thread five seconds, then runs onSecureCheck2 with the current webData title.
 */
package cn.wellalix.page.web

internal fun WebKt.onLoadCompleteCheck() {
    Thread.sleep(5000)
    onSecureCheck2(webData.title)
}
