package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import p1.CategoryProp
import p1.JianNode

/**
 * Applies only category nodes.
 */
internal class RedataCategoryApplier(private val view: JianCardDataView) : (JianNode) -> Unit {
    override fun invoke(it: JianNode) {
        // Other node types are ignored, so nothing is applied or scheduled.
        if(it is CategoryProp){
            view.applyData(it)
            view.scheduleUpdate()
        }
    }
}
