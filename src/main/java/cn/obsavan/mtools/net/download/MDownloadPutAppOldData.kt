/*
 * Just calls startNext, starting queued tasks up to the five-task cap.
 */
package cn.obsavan.mtools.net.download

suspend fun MDownload.putAppOldData() {
    startNext()
}
