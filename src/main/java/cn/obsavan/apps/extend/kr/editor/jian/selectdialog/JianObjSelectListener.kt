package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.nr19.jian.token.Node
import cn.nr19.jian_view.editor.jianr.JianEditViewContext

/**
 * 对象选择器的回调：选中的节点、关闭选择器、所在的编辑环境
 */
interface JianObjSelectListener {

    /**
     * @param par0 选中的节点
     * @param node 选中项所属的功能节点，没有时为 null
     */
    fun onSelect(par0: Node, node: Node?)

    fun complete()

    fun jianContext(): JianEditViewContext
}
