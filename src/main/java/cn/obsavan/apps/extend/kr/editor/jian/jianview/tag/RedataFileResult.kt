/*
 * Result callback for RedataFilePicker: it resolves the returned token, stores it as the FileProp
 * path and shows it in text view 3.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Intent
import app.action2.UrlRouter
import p1.FileProp
import cn.nr19.jian.token.Node

/**
 * Receives the edited file path from the layout editor.
 */
internal class RedataFileResult(private val obj: Node, private val view: JianCardDataView) : (Int, Int, Intent?) -> Unit {
    override fun invoke(requestCode: Int, resultCode: Int, intent: Intent?) {

        // A null intent or a missing extra leaves everything unchanged, and neither code is
        // checked.
        intent?.getStringExtra("resultTmpSign")?.let {
            obj as FileProp

            obj.path = UrlRouter.resolveTempText(it)
            view.open = false

            view.getTextView(3)?.text = obj.path
        }
    }

}
