/*
 * Writes a toggled boolean into the QrPuTongLieBiao list item at that position, kept as the string
 * "true" or "false".
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

internal class LieBiaoBoolChanged(
    private val host: QrPuTongLieBiao,
) : (Boolean, Int) -> Unit {
    override fun invoke(it: Boolean, pos: Int) {
        host.panel.listView.itemAt(pos).value = it.toString()
    }
}
