/*
 * Stores edited text as the value of the host list entry at the given position.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

internal class LieBiaoTextChanged(
    private val host: QrPuTongLieBiao,
) : (String, Int) -> Unit {
    override fun invoke(t: String, pos: Int) {
        host.panel.listView.list[pos].value = t
    }
}
