/*
 * Builds the extension settings list from two rows read from the "config_extend" preferences,
 * followed by rows for the script and plugin switches. It then asks App.withActivity to redraw the
 * list. FvSetExtendToggle matches rows by their displayed name and writes the switched values
 * back.
 */
package cn.obsavan.page.fv

import android.content.Context
import cn.obsavan.page.extend.ExtendSettingsView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetExtendLoad(
    private val listView: EdListView,
    private val outer: ExtendSettingsView,
) : () -> Unit {
    override fun invoke() {
        listOf(
            "展示最近使用",
            "展示最近安装",
        ).forEach { key ->
            var enabled = true
            try {
                enabled = App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).getBoolean(key, true)
            } catch (e: Exception) {
                App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).edit().remove(key).apply()
            }
            // The row name is the raw preference key, which FvSetExtendToggle reuses as the key to
            // write.
            listView.add(EdListItem(14,key, enabled.toString()))
        }

        listView.add(EdListItem(14, App.getString2(R.string.启用脚本功能), PluginUtils.enabled.toString()))
        listView.add(EdListItem(14, App.getString2(R.string.启用插件功能), AppConfigUtils.enablePluginExtend.toString()))
        App.withActivity(FvSetExtendRefresh(listView))
    }
}
