/*
 * Stores a chosen URL on the item and refreshes its row through the list view's re, which ignores
 * out-of-range positions.
 */
package cn.obsavan.extend.studio.searchengine

class ListViewUrlCallback(
    private val item: KrMainSearchEngine.EngineItem,
    private val engine: KrMainSearchEngine,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(url: String) {
        item.url = url
        engine.listView.re(position)
    }
}
