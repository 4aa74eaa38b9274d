/*
 * Click handler for an IMPORT node's alias: while the import path is empty it only shows a
 * message, and otherwise it opens the owner's edit dialog, where SetImportName applies the result.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView

import cn.obsavan.toolutils.utils.DiaUtils
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.Node

internal class RenameImportClick(
    private val obj: Node,
    private val owner: JianNodeDataView,
    private val textView: TextView
) : (View) -> Unit {


    override fun invoke(it: View) {
        if ((obj as IMPORT).path.isEmpty()) {
            DiaUtils.showText("请先选择引用文件再修改别名！")
        } else {
            owner.showEditViewDialog(textView, SetImportName(obj, textView))
        }
    }
}
