/*
 * A two-argument callback whose behaviour depends on the constructor used to create it. Fields are
 * held as Any and cast back in invoke according to mode. In mode 0, value is a Boolean and key a
 * row index: the row is updated, and only the R.string.启用 row persists enable on the KuoZhanSql
 * record with id k.id, reapplies plugin state and refreshes one row of the open list. Mode 1 hands
 * its stored values and both arguments to ExtendStudio. Arguments of the wrong type for the mode
 * throw ClassCastException.
 */
package cn.obsavan.page.extend

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.nr19.u.view.list.list_ed.EdListView
import java.io.Serializable
import kotlin.jvm.internal.Ref.ObjectRef
import org.litepal.LitePal
import app.settings.AppSettings

class ToggleCallback : (Any?, Any?) -> Any? {
    /**
     * 0 or 1, set by the constructor, and selects the casts that invoke applies to the four shared
     * fields.
     */
    private val mode: Int
    private val payload: Serializable
    private val owner: Any
    private val page: Any
    private val position: Int
    private val list: Any
    /**
     * Mode 0 keeps the editor list in owner, the extension item in payload, FvExtend in page and
     * the list to refresh in list.
     */
    constructor(_list: EdListView, _k: ListItem, _fvExtend: FvExtend, _openList: ListView, position: Int) {
        mode = 0
        owner = _list
        payload = _k
        page = _fvExtend
        list = _openList
        this.position = position
    }
    /**
     * Mode 1 forwards the name and folder input to ExtendStudio.createFileFromInput.
     */
    constructor(_folder: ExtendStudio, _extends: ObjectRef<*>, index: Int, _key: TreeListItem, _k: String) {
        mode = 1
        owner = _folder
        payload = _k
        page = _extends
        position = index
        list = _key
    }

    override fun invoke(value: Any?, key: Any?): Any? {
        return when (mode) {
            0 -> {
                val edList = owner as EdListView
                val k = payload as ListItem
                val fvExtend = page as FvExtend
                val openList = list as ListView
                val checked = value as Boolean
                val index = key as Int
                val item = edList.getItemAt(index)
                // A value equal to the current one does nothing, so repeated callbacks with the
                // same state never save again.
                if (item.value != checked.toString()) {
                    item.value = checked.toString()
                    // Other rows only change their displayed value here and are not persisted.
                    if (item.name == App.getString2(R.string.启用)) {
                        val sql = LitePal.find(KuoZhanSql::class.java, k.id)
                        sql.enable = checked
                        sql.save()
                        ExtendUtils.applyPluginState(sql)
                        // t3 mirrors the saved enable flag before the item is rebound and its row
                        // at position is redrawn.
                        k.t3 = sql.enable
                        fvExtend.bindSqlToItem(k, sql)
                        openList.re(position)
                        App.log("state", sql.enable, AppSettings.adBlockEnabled)
                    }
                }
                // Mode 0 returns Unit, while mode 1 returns whatever createFileFromInput
                // returns.
                Unit
            }
            else -> {
                val obj = owner as ExtendStudio
                val k = payload as String
                val extendsRef = page as ObjectRef<*>
                val treeItem = list as TreeListItem
                // extendsRef.element may be null, while value and key must both be Strings.
                obj.createFileFromInput(k, extendsRef.element as String?, position, treeItem, value as String, key as String)
            }
        }

    }

}
