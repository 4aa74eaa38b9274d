/*
 * Applies a switch change: value1 is the new state and value2 the row position. The row's
 * displayed name picks the setting. The script row resets three script store entries and then sets
 * the enabled state. The plugin row updates AppConfigUtils, ConfStore and the notifier's plugin
 * list. Any other row is saved in "config_extend" under its name.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.content.SharedPreferences
import app.settings.ScriptSettings
import cn.obsavan.apps.App
import cn.obsavan.page.extend.ExtendSettingsView
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetExtendToggle(
    private val listView: EdListView,
    private val outer: ExtendSettingsView,
) : (Boolean, Int) -> Unit {
    override fun invoke(value1: Boolean, value2: Int) {
        val l = listView.getNameAt(value2)
        // Matching uses the same resource strings that FvSetExtendLoad used as row names.
        if(l == App.getString2(R.string.启用脚本功能)){
            // These three entries are cleared before the new enabled state is set.
            ScriptSettings.scriptStore().remove("启用")
            ScriptSettings.scriptStore().remove("检测更新")
            ScriptSettings.scriptStore().remove("install")
            ScriptSettings.setEnabled(value1)
        }
        else if(l == App.getString2(R.string.启用插件功能)){
            // Only a real change clears the notifier's plugins, so setting the same value again
            // leaves them in place.
            if(AppConfigUtils.enablePluginExtend != value1){
                AppConfigUtils.enablePluginExtend = value1
                ConfStore.putBoolean("enable_plugin_extend",value1)
                App.getSettings().notifier.plugins.clear()
            }
        }
        else{
            // This branch covers the two "config_extend" rows; any unmatched name is also written
            // there.
            val key = l
            // other items are stored in the "config_extend" preferences
            try {
                val editor: SharedPreferences.Editor = App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).edit()
                editor.putBoolean(key, value1)
                editor.apply()
            } catch (e: Exception) {
                App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).edit().remove(key).apply()
            }
        }
    }
}
