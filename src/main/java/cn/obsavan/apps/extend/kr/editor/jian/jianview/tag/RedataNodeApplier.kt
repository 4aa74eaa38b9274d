package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import p1.JianNode

internal class RedataNodeApplier(private val view: JianCardDataView) : (JianNode) -> Unit {
    override fun invoke(it: JianNode) {
        // Every picked node is applied unchanged, with no type check.
        view.applyData(it)
    }
}
