/*
 * Click handler that makes the held node the left side of a new FuzhiNode and loads that wrapper
 * into the owner.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.Node

internal class WrapInFuzhiNode(
    private val obj: Node,
    private val owner: JianNodeDataView
) : (View) -> Unit {


    override fun invoke(it: View) {
        owner.loadData(FuzhiNode().also {
            it.left = obj
        })
    }
}
