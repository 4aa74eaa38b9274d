/*
 * String callback that stores the entered text as the IMPORT node's name and mirrors it in the
 * TextView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView

import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.Node

internal class SetImportName(
    private val obj: Node,
    private val textView: TextView
) : (String) -> Unit {


    override fun invoke(it: String) {
        (obj as IMPORT).name = it
        textView.text = it
    }
}
