/*
 * Turns a tapped position in a choice list into an edit on a list row, branching on `mode`. Mode 0
 * treats `target` as an `ElementCard` and mode 1 as a `LinearLayoutCardEditor`; each offers an
 * edit dialog or a confirmed delete for the row at `index`. Any other mode, which the
 * `SiteSettingsPage` constructor fixes at 2, copies the picked `ListItem`'s `msg` into the row and
 * stores it through the page's `sql`. The caller must pair `mode` with a matching `target` type,
 * or the cast in `invoke` throws `ClassCastException`.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import androidx.compose.foundation.lazy.j_2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.SiteSettingsPage
import cn.nr19.u.view.list.list_ed.EdListItem

class EditItemAction private constructor(
    private val list: ArrayList<*>,
    private val target: Any,
    private val item: EdListItem,
    private val index: Int,
    private val mode: Int
) : (Any?) -> Unit {

    /**
     * Used when a site settings page shows its picker; `mode` is always 2 here, so `invoke` takes
     * the `else` branch.
     */
    constructor(
        item: EdListItem,
        list: ArrayList<*>,
        target: SiteSettingsPage,
        index: Int
    ) : this(list, target as Any, item, index, 2)

    /**
     * `mode` must be 0 only for an `ElementCard` and 1 only for a `LinearLayoutCardEditor`, since
     * `invoke` casts `target` to that exact type.
     */
    constructor(
        list: ArrayList<*>,
        target: StudioCardBase,
        item: EdListItem,
        index: Int,
        mode: Int
    ) : this(list, target as Any, item, index, mode)

    override fun invoke(pos: Any?) {
        when (mode) {
            0 -> {
                val target = target as ElementCard
                // `pos` indexes the menu list, which must hold strings here; a label matching
                // neither `R.string.编辑` nor `R.string.删除` does nothing.
                val item = list[pos as Int] as String
                when (item) {
                    // The row's `name` is passed as the attribute text, so for these rows the name
                    // holds the element's EON attribute string.
                    App.getString(R.string.编辑) -> target.showEditDialog(this.item.name, { j_2(this.item, target, index, 2).invoke(it) })
                    // Deleting only proceeds through a confirmation dialog; the
                    // `ListActionCallback` gets the row index and 0, where the mode 1 branch
                    // passes 1.
                    App.getString(R.string.删除) -> App.withActivity(
                        ConfirmOrEditAction(
                            null,
                            App.getString(R.string.删除确认),
                            App.getString(R.string.确定),
                            App.getString(R.string.取消),
                            ListActionCallback(target, index, 0),
                            0
                        )::invoke
                    )
                }
            }
            1 -> {
                val target = target as LinearLayoutCardEditor
                val item = list[pos as Int] as String
                when (item) {
                    App.getString(R.string.编辑) -> target.showEditDialog(this.item.name, { j_2(this.item, target, index, 3).invoke(it) })
                    App.getString(R.string.删除) -> App.withActivity(
                        ConfirmOrEditAction(
                            null,
                            App.getString(R.string.删除确认),
                            App.getString(R.string.确定),
                            App.getString(R.string.取消),
                            ListActionCallback(target, index, 1),
                            0
                        )::invoke
                    )
                }
            }
            else -> {
                val target = target as SiteSettingsPage
                val item = list[pos as Int] as ListItem
                // The picked `msg` is written to the row first, then the row is redrawn and
                // persisted; if `sql` is null the value changes only in the list.
                this.item.value = item.msg
                target.lv.re(index)
                target.sql?.ua = this.item.value
                target.sql?.save()
            }
        }
    }
}
