package app.jian.dialog

import cn.nr19.jian.token.Node
import jian.JianContext

/**
 * VarSelectDialog 的回调：编辑环境、选中节点与结束选择
 */
interface VarSelectListener : Completable {

    fun editorContext(): JianContext

    /**
     * 选中 node，parentFun 为其所属的功能节点（无则为 null）
     */
    fun onSelected(node: Node, parentFun: Node?)

    /**
     * 选择结束，关闭弹窗
     */
    fun complete()
}
