/*
 * Node callback that hands a CategoryProp to the card's applyData and then calls scheduleUpdate.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import p1.CategoryProp
import cn.nr19.jian.token.Node

/**
 * Applies only category nodes.
 */
internal class RedataCategoryApplier(private val view: JianCardDataView) : (Node) -> Unit {
    override fun invoke(it: Node) {
        // Any other node type is ignored, and no update is scheduled.
        if(it is CategoryProp){
            view.applyData(it)
            view.scheduleUpdate()
        }
    }
}
