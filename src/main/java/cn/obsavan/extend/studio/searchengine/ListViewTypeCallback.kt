/*
 * Applies a type choice: 0 or 1 sets item.type and other values keep it. The row always becomes an
 * editor (kind 2) and is refreshed through re.
 */
package cn.obsavan.extend.studio.searchengine

class ListViewTypeCallback(
    private val item: KrMainSearchEngine.EngineItem,
    private val view: KrMainSearchEngine.ListView,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        when(which){
            0 -> {
                item.type = 0
            }
            1 -> {
                item.type = 1
            }
        }
        item.kind = 2
        view.re(position)
    }
}
