/*
 * Callback given to App.withActivity once the search rows are added; it redraws the whole list.
 */
package cn.obsavan.page.fv

import cn.nr19.u.view.list.list_ed.EdListView
import androidx.appcompat.app.AppCompatActivity

class FvSetSearchRefresh(
    private val listView: EdListView
) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        listView.re()
    }
}
