/*
 * Handles a choice from a delete prompt. Choice 0 removes the row at position when that index is
 * valid, then calls the adapter's e on the UI thread, and calls it again if the RecyclerView has
 * one child view. Any other choice does nothing.
 */
package cn.obsavan.extend.studio.searchengine

import cn.obsavan.apps.App

class ListViewDeleteCallback(
    private val view: KrMainSearchEngine.ListView,
    private val position: Int,
    private val engine: KrMainSearchEngine
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        if(which == 0){
            if(view.list.size > position && position != -1){
                view.list.removeAt(position)
                App.runOnUi {
                    view.adapater.e()
                }

            }
            if(engine.listView.childCount == 1){
                App.runOnUi {
                    view.adapater.e()
                }
            }
        }
    }

}
