/*
 * When invoked, drops the row at the captured position from the completed list.
 */
package cn.obsavan.page.fv

internal class RemoveCompleteItemAction(private val download: FvDownload2,
                                       private val position: Int
) :
    () -> Unit {
    override fun invoke() {
        download.listDownloadComplete.removeItem(position)
    }
}
