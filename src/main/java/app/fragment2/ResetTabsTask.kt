package app.fragment2

import cn.obsavan.apps.App

/** 重置标签：kind 0 清空主界面的全部标签 */
class ResetTabsTask(private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> App.instance.webPage?.clear()
        }
    }
}
