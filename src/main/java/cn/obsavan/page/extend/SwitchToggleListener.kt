/*
 * Saves a switch change from a settings list: the new state and row position arrive as untyped
 * arguments, the row's label picks the setting, and the constructor index picks the group, 0 for
 * extension switches, 1 for search switches and any other value for the floating video switch. In
 * groups 1 and beyond an unmatched label is ignored, while group 0 stores it by name.
 */
package cn.obsavan.page.extend

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.settings.AppSettings
import app.settings.ScriptSettings
import app.settings.SetupPrefs

class SwitchToggleListener(private val listView: EdListView, private val index: Int): Function2<Any?, Any?, Any> {

    /**
     * Supplying an ExtendSettingsView always selects group 0.
     */
    constructor(listView: EdListView, settingsView: ExtendSettingsView) : this(listView, 0)

    override fun invoke(p1: Any?, p2: Any?): Any {
        val flag =  p1 as Boolean
        val position = p2 as Int

        when(index) {
            0 -> {
                val name = listView.getNameAt(position)
                if (name == App.getString2(R.string.启用脚本功能)) {
                    // Before scripts are toggled, three script keys are removed and "上次页签" is set
                    // to -1.
                    ScriptSettings.scriptStore().remove("启用")
                    ScriptSettings.scriptStore().remove("检测更新")
                    ScriptSettings.scriptStore().remove("install")
                    ScriptSettings.scriptStore().putInt(-1, "上次页签")
                    ScriptSettings.setEnabled(flag)
                } else if (name == App.getString2(R.string.启用插件功能)) {

                    // Only a real change updates the flag, persists it under
                    // "enable_plugin_extend" and clears the notifier's plugin list, so repeating
                    // the same value does nothing.
                    if (AppSettings.pluginExtendEnabled != flag) {
                        AppSettings.pluginExtendEnabled = flag
                        SetupPrefs.putSetupBoolean("enable_plugin_extend", flag)
                        App.getSettings().notifier.plugins.clear()
                    }


                } else {

                    try {
                        // Any other row is stored in the "config_extend" preferences under its
                        // display label, written asynchronously by apply().
                        val prefs = App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE)
                        val editor = prefs.edit()
                        editor.putBoolean(name, flag)
                        editor.apply()
                    } catch (e: Exception) {
                        App.getContext().getSharedPreferences("config_extend", Context.MODE_PRIVATE).edit().remove(name)
                    }

                }
            }
            1 -> {
                val name = listView.getNameAt(position)

                if (name == App.getString2(R.string.同时搜索时手势切换)) {
                    AppSettings.gestureSearchSwitch = flag
                    SetupPrefs.putSetupBoolean("同时搜索时手势切换",flag)
                } else if (name == App.getString2(R.string.提示搜索剪辑版内容)) {
                    AppSettings.searchClipTips = flag
                    SetupPrefs.putSetupBoolean("so提示搜索剪辑版内容",flag)
                }else if (name == App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.大数据)) {
                    AppSettings.openSearchTips = flag
                    SetupPrefs.putSetupBoolean("openSearchTips",flag)
                }else if (name == App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.书签)) {
                    SetupPrefs.putSetupBoolean("searchBookmarkRecord",flag)
                }else if (name == App.getString2(R.string.关键词补全)+" - "+App.getString2(R.string.历史)) {
                    SetupPrefs.putSetupBoolean("search2History",flag)
                }else if (name == App.getString2(R.string.输入时点击空白位置退出搜索)) {
                    SetupPrefs.putSetupBoolean("clickNullContentExitSearch",flag)
                }else if (name == App.getString2(R.string.点击补全词直接搜索)) {
                    SetupPrefs.putSetupBoolean("clickRecord2Search",flag)
                }
            }
            else -> {
                val item = listView.getItemAt(position)
                val name = item.name

                // Accepts either the resource string or the literal label.
                if(name == App.getString2(R.string.网页_视频自动小窗播放)
                    || name == "网页-视频自动小窗播放"){
                    AppSettings.floatingWindowEnabled = flag
                }

            }
        }
        return Unit
    }


}
