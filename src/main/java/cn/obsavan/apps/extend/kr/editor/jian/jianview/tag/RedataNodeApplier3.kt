package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import p1.JianNode

internal class RedataNodeApplier3(private val view: JianCardDataView) : (JianNode) -> Unit {
    override fun invoke(it: JianNode) {
        // Applies any picked node as it is, and schedules no refresh here.
        view.applyData(it)
    }
}
