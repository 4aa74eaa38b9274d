/*
 * Opens a five-entry type menu at the clicked view's screen position, and RedataTypeMenu handles
 * the chosen index.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.token.Node
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * Shows the type menu at the clicked view's position.
 */
internal class RedataTypeButton(private val obj: Node, private val thisApply: TextView, private val view: JianCardDataView) : (View) -> Unit {
    override fun invoke(it: View) {
            // The same x and y go to RedataTypeMenu, so a later file picker opens at this spot.
            val x= DisplayUtils.getScreenX(it)
            val y= DisplayUtils.getScreenY(it)

            val types= listOf("功能类","工具类","视图组","插件","选择文件")
            DiaUtils.showListMenu(x, y,
                RedataTypeMenu(obj, types, thisApply, view, x, y),
                *types.toTypedArray()
            )
    }
}
