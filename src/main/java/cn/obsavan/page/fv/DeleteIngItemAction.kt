/*
 * When invoked, removes the row at the captured position from the in-progress list.
 */
package cn.obsavan.page.fv

internal class DeleteIngItemAction(private val download: FvDownload2,
                                  private val position: Int
) :
    () -> Unit {
    override fun invoke() {
        download.listDownloadIng.removeItem(position)
    }
}
