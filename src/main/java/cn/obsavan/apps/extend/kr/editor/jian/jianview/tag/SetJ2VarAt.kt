/*
 * Writes the given string into an ExJ2Par's vars at the fixed index, so vars must be non-null and
 * the index in range.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par

internal class SetJ2VarAt(
    private val obj: Node,
    private val index: Int
) : (String) -> Unit {


    override fun invoke(it: String) {
        (obj as ExJ2Par).vars!![index] = it
    }
}
