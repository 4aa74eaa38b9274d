/*
 * Applies a switch change in the script menu: ScriptSettings receives the new enabled state, and
 * the touched row stores it as the text true or false, the same way ScriptMenuDialog's click path
 * stores it.
 */
package cn.obsavan.page.fv

import app.settings.ScriptSettings
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * 脚本开关改变
 */
internal class ScriptToggleListener(
    private val lv: EdListView
) : (Boolean, Int) -> Unit {
    override fun invoke(b: Boolean, index: Int) {
        ScriptSettings.scriptStore().getBoolean("启用")
        ScriptSettings.scriptStore().getBoolean("检测更新")
        ScriptSettings.scriptStore().getBoolean("install")

        ScriptSettings.setEnabled(b)
        lv.getItemAt(index).value = b.toString()
    }
}
