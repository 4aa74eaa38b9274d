package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Intent
import cn.obsavan.apps.luyou.Mg
import p1.FileProp
import p1.JianNode

/**
 * Receives the edited file path from the layout editor.
 */
internal class RedataFileResult(private val obj: JianNode, private val view: JianCardDataView) : (Int, Int, Intent?) -> Unit {
    override fun invoke(requestCode: Int, resultCode: Int, intent: Intent?) {

        // Request and result codes are ignored. A missing intent or extra leaves the path
        // unchanged.
        intent?.getStringExtra("resultTmpSign")?.let {
            obj as FileProp

            obj.path = Mg.getTmp(it)
            view.open = false

            view.getTextView(3)?.text = obj.path
        }
    }

}
