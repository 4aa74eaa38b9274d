/*
 * A callback that chooses its work from caseId and uses the incoming value only in case 2, where
 * it is the tab fragment, and in the else branch, where it is a Boolean. Case 1 runs an action or
 * reports a failure message, depending on flag. Case 2 opens a downloaded file in one of three
 * ways and then notifies the download page. The else branch starts element selection in the debug
 * view. invoke always returns Unit.
 */
package androidx.compose.foundation.lazy

import android.widget.TextView


import functions.Action
import functions.ValueCallback2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.extend.DownloadPage
import cn.nr19.browser.core.download.DownloadFiles
import app.ui2.ElementSelectAction
import app.ui2.WebDebugView
import app.code.TreeItemDetail
import app.fragment2.BaseTabFragment
import app.action2.UrlRouter

/**
 * Branch chosen by caseId. The secondary constructor fixes caseId 3, and caseId 3, like any
 * id other than 1 and 2, goes to the else branch.
 */
class g(
    val caseId: Int,
    val arg0: Any?,
    val flag: Boolean,
    val arg1: Any?,
): ValueCallback2<Any?, Any?>{


    /**
     * Puts the debug view in arg0, the tree item in arg1 and the boolean in flag.
     */
    constructor(arg1: TreeItemDetail,time: WebDebugView, flagOrGestureSearch: Boolean)
            :this(3,time, flagOrGestureSearch, arg1)


    override fun invoke(value: Any?): Any? {
        when(caseId){
            1->{
                arg0 as Action<*>
                arg1 as ValueCallback2<String, *>
                // Only flag decides the outcome here, and value is ignored.
                if (flag) {
                    arg0.invoke()
                } else {
                    arg1.invoke("提交失败")
                }
            }
            2->{
                arg0 as ListItem
                arg1 as DownloadPage
                value as BaseTabFragment
                when{
                    flag && !arg0.t.startsWith("content:") -> {
                        value.openPage(VideoPage.create(
                            arg0.name,
                            "file:///" + arg0.t
                        ), false, false)
                    }
                    arg0.t.startsWith("content:") -> {
                        DownloadFiles.openDownloadedFile(arg0.t)
                    }
                    else -> {
                        UrlRouter.openLocalFile(arg0.t, "")
                    }
                }
                // This runs after whichever of the three branches was taken.
                arg1.onOpenPageListener?.invoke()
            }
            else->{
                arg0 as WebDebugView
                arg1 as TreeItemDetail
                // A false value does nothing.
                if (value as Boolean) {
                    val btn = arg0.buttonBar.findViewById<TextView>(R.id.btnType)?.text
                    // If the button is missing, the text is null and toString() gives "null", so
                    // the check returns early.
                    if (btn.toString() != "H") return Unit
                    App.withActivity(ElementSelectAction(arg1, arg0, flag))
                }
            }
        }
        return Unit
    }

}
