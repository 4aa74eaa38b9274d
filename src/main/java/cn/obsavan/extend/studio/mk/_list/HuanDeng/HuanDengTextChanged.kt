/*
 * Stores edited text as the value of the host list entry at the given position, indexing the list
 * directly.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

internal class HuanDengTextChanged(
    private val host: MkrHuanDeng,
) : (String, Int) -> Unit {
    override fun invoke(it: String, pos: Int) {
        host.panel.listView.list[pos].value = it
    }
}
