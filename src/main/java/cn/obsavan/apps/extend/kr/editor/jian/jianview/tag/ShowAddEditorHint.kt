/*
 * Single shared click handler that ignores its view and only shows a fixed text message.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View

import cn.obsavan.toolutils.utils.DiaUtils

internal object ShowAddEditorHint : (View) -> Unit {


    override fun invoke(it: View) {
        DiaUtils.showText("请加入界面编辑器")
    }
}
