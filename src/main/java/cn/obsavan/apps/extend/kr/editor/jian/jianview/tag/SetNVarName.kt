/*
 * String callback that sets the name of the held NVarNode to the given text.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node

internal class SetNVarName(
    private val obj: Node
) : (String) -> Unit {


    override fun invoke(it: String) {
        (obj as NVarNode).name = it
    }

}
