/*
 * Sets the held ParNode's name to the received string without touching any view.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode

internal class SetParName(
    private val obj: Node
) : (String) -> Unit {


    override fun invoke(it: String) {
        (obj as ParNode).name = it
    }
}
