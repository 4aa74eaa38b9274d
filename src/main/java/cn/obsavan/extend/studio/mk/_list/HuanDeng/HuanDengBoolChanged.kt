/*
 * Writes a toggled boolean into the list item at the given position, stored as its string form
 * "true" or "false".
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

internal class HuanDengBoolChanged(
    private val host: MkrHuanDeng,
) : (Boolean, Int) -> Unit {
    override fun invoke(it: Boolean, pos: Int) {
        host.panel.listView.itemAt(pos).value = it.toString()
    }
}
