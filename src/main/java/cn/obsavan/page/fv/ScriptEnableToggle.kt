/*
 * Reacts to a script row's switch: it marks the row selected to match, writes 1 or 0 into the
 * enable column of the WebScriptSql row with the same id, and only then asks PluginUtils to
 * refresh that script.
 */
package cn.obsavan.page.fv

import android.content.ContentValues
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.PluginUtils
import org.litepal.LitePal

/**
 * 脚本开关改变
 */
internal class ScriptEnableToggle(
    private val listPage: ScriptListPage
) : (Boolean, Int) -> Unit {
    override fun invoke(b: Boolean, index: Int) {
        listPage.listView.getItem(index).also { item ->
            item.isSelected = b

            LitePal.update(
                WebScriptSql::class.java,ContentValues().also {
                    it.put("enable",if (b) 1 else 0)
                },
                item.id.toLong()
            )

            PluginUtils.refreshScript(item.id)
        }
    }
}
