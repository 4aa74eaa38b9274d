/*
 * Kind 0 closes App.instance.webPage when it is set; a null page or any other kind does nothing.
 */
package app.fragment2

import cn.obsavan.apps.App

/** 菜单「退出」（BaseTabFragment.reset，临时文件已删）：kind 0 关闭主界面，即退出软件，同简函数 退出 */
class ResetTabsTask(private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> App.instance.webPage?.close()
        }
    }
}
