/*
 * Handles a script row's switch: it marks the list item, writes the enable column as 1 or 0 for
 * that record id, and then refreshes the script through PluginUtils.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.PluginUtils
import org.litepal.LitePal

class ScriptToggleAction (private val vuePage: VuePage) : (Boolean, Int) -> Unit {
    override fun invoke(p1: Boolean, p2: Int) {
        // p2 is a list index, and the !! throws if no row exists there.
        val item = vuePage.listView.getItem(p2)!!
        item.isSelected = p1
        val values = ContentValues()
        values.put("enable", if (p1) 1 else 0)
        LitePal.update(WebScriptSql::class.java, values, item.getId())
        PluginUtils.refreshScript(item.getId())
    }
}
