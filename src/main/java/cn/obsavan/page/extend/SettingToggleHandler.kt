/*
 * Applies a toggled switch from the settings list to the AppSettings flag chosen by the row's
 * displayed name, then stores the new state as the row's value.
 */
package cn.obsavan.page.extend

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListView
import app.settings.AppSettings
import app.settings.SetupPrefs

/**
 * 设置列表中开关项切换后的处理：更新对应设置并写回列表项的值。
 */
class SettingToggleHandler(
    val listView: EdListView,
) : (Any?, Any?) -> Any {

    /**
     * p1 must be a Boolean and p2 the Int index of an existing row, or the casts or the !! throw.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        val isChecked = p1 as Boolean
        val position = p2 as Int
        val item = listView.getItemAt(position)!!

        when {
            // Floating window and no-picture mode are assigned directly. The other three flags are
            // assigned and saved through SetupPrefs only when the value actually changes.
            item.name == App.getString2(R.string.浮窗播放页面视频) -> AppSettings.floatingWindowEnabled = isChecked
            item.name == "JavaScript" -> {
                if (AppSettings.javascriptEnabled != isChecked) {
                    AppSettings.javascriptEnabled = isChecked
                    SetupPrefs.putSetupBoolean("enableJavascript", isChecked)
                }
            }
            item.name == App.getString2(R.string.下拉刷新) -> {
                if (AppSettings.downRefreshEnabled != isChecked) {
                    AppSettings.downRefreshEnabled = isChecked
                    SetupPrefs.putSetupBoolean("enableDownRefresh", isChecked)
                }
            }
            item.name == App.getString2(R.string.无图模式) -> AppSettings.noPicMode = isChecked
            item.name == App.getString2(R.string.提示打开第三方APP) -> {
                if (AppSettings.thirdPartyUrlEnabled != isChecked) {
                    AppSettings.thirdPartyUrlEnabled = isChecked
                    SetupPrefs.putSetupBoolean("enableThirdUrl", isChecked)
                }
            }
        }

        // Runs even when no name matched, storing "true" or "false".
        item.value = isChecked.toString()
        return Unit
    }
}
