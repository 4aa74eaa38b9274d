/*
 * Launches QrEvLayoutActivity to edit a FileProp node's code and registers RedataFileResult on the
 * host to receive the edited text back.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.content.Intent
import app.action2.UrlRouter
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.QrEvLayoutActivity
import g.PageHost
import p1.FileProp
import cn.nr19.jian.token.Node

/**
 * Opens the layout editor for the file and waits for its result.
 */
internal class RedataFilePicker(private val view: JianCardDataView, private val obj: Node) : (PageHost) -> Unit {
    override fun invoke(it: PageHost) {
            val intent = Intent(it, QrEvLayoutActivity::class.java)
            intent.putExtra("qfilePath",view.jianCtx!!.getFilePath())
            intent.putExtra("qid", -1)
            intent.putExtra("path","")
            // The path travels as a UrlRouter.cacheText token, which RedataFileResult resolves
            // with resolveTempText.
            intent.putExtra("codeTmpSign", UrlRouter.cacheText((obj as FileProp).path))

            // On any other host, nothing is launched.
            if(it is MainActivity){
                it.resultCallback=  RedataFileResult(obj, view)
                it.startActivityForResult(intent,12)
            }
    }


}
