/*
 * Stores the given string as the value of the held NotesNode, and no view is updated.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NotesNode

internal class SetNotesValue(
    private val obj: Node
) : (String) -> Unit {


    override fun invoke(it: String) {
        (obj as NotesNode).value = it
    }
}
