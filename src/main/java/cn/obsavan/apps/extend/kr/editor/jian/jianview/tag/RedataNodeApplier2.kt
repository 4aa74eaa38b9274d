package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import p1.JianNode

internal class RedataNodeApplier2(private val view: JianCardDataView) : (JianNode) -> Unit {
    override fun invoke(it: JianNode) {
        // Any node type is applied, and no scheduleUpdate follows.
        view.applyData(it)
    }
}
