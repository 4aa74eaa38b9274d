/*
 * Replaces the last entry of an ExJ2Par's vars with the given string, so vars must be non-null and
 * non-empty.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node
import cn.obsavan.extend.studio.coder.editor.token.ExJ2Par

internal class SetJ2LastVar(
    private val obj: Node
) : (String) -> Unit {


    override fun invoke(it: String) {
        (obj as ExJ2Par).vars!![obj.vars!!.size - 1] = it
    }
}
