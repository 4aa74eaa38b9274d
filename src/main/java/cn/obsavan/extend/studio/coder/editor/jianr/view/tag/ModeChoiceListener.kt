/*
 * Handles the "否则" button's menu: choice 0 turns IF0 into IF1, or any other mode into WHEN1,
 * keeping the stored condition or an empty ENodes, and choice 1 passes the view to
 * delItemClickListener.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import cn.obsavan.extend.studio.coder.editor.token.ExIf
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.Node

internal class ModeChoiceListener(
    private val view: JRIfxView,
    private val mode: Int,
    private val ifx: Node?
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                val m =
                    if (mode == ExIf.MODE_IF0) ExIf.MODE_IF1 else ExIf.MODE_WHEN1
                val n = ifx ?: ENodes()
                view.rebuildMode(m, n)
            }
            1 -> {
                view.delItemClickListener(view)
            }
        }
    }
}
