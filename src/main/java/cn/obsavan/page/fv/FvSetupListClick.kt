/*
 * Opens a dialog titled with the tapped list entry's name on the activity's fragment manager, and
 * forwards its page-open event to the host's listener, if one is set.
 */
package cn.obsavan.page.fv

import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.page.dia.FvDiaMg
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetupListClick(
    private val listView: EdListView,
    private val position: Int,
    private val host: FvSetupHost,
) : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val mg = FvDiaMg.create(listView.getItem(position).name, null)
        mg.onOpenPageListener = { host.onOpenPageListener?.invoke() }
        mg.show(it.supportFragmentManager, null)
    }
}
