package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfig
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * 脚本开关改变
 */
internal class ScriptToggleListener(
    private val lv: EdListView
) : (Boolean, Int) -> Unit {
    /**
     * Stores the switch state b and writes it as "true" or "false" into the row at index.
     */
    override fun invoke(b: Boolean, index: Int) {
        AppConfig.getInstance().getBoolean("启用")
        AppConfig.getInstance().getBoolean("检测更新")
        AppConfig.getInstance().getBoolean("install")

        AppConfig.setEnabled(b)
        lv.getItemAt(index).value = b.toString()
    }
}
