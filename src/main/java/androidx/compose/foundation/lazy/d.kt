/*
 * Runs one of eight deferred actions chosen by caseId, using three untyped arguments stored at
 * construction. invoke casts each argument to the type its case expects, so a wrong combination
 * fails only when invoked, with a ClassCastException from the first cast that does not match.
 * Cases 1, 2, 6 and 7 return the result of the call they forward to. Every other case returns
 * Unit.
 */
package androidx.compose.foundation.lazy

import android.webkit.WebView

import androidx.compose.runtime.MutableState

import functions.Action
import functions.ValueCallback2
import cn.wellalix.page.web.MVueClient
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.BitmapOrStringHandler
import cn.obsavan.page.compose.ScriptLine
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.obsavan.page.web.script.WebScriptItem
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.view.JianCheckbox
import app.files.WebDavBookmarkSync

import java.io.Serializable

/**
 * Nothing runs at construction, so the fields must already hold the objects the chosen case casts
 * them to.
 */
class d(
    val arg0:Any?,
    val caseId: Int,
    val arg1:Any?,
    val arg2:Any?,
): Action<Any?>{
    override fun invoke(): Any? {
        when(caseId){
            1-> return (arg0 as JianCheckbox).addListener("选中状态改变", arg1 as J2Node, arg2 as JianLeiApi)
            // If nEventListener is null, the safe call skips onFinished and invoke returns null.
            2-> return (arg0 as MVueClient).mWeb.nEventListener?.onFinished(arg1 as WebView, arg2 as String)
            3->{
                arg0 as ArrayList<*>
                arg1 as QvPuTongLieBiao
                arg2 as EON
                // An element that is not a QmDataItem throws partway through, and the items
                // already added stay in dataList.
                for (item in arg0) {
                    // Each appended item is announced as its own new last row.
                    arg1.dataList.add(item as QmDataItem)
                    // This is the adapter position of the new row, which counts the header rows.
                    // With 1 header and dataList grown to 5 items, position 5 is notified.
                    arg1.dataAdapter.notifyItemInserted(arg1.dataAdapter.headerLayoutCount + arg1.dataList.size - 1)
                }

                // isNext only goes from false to true here. It becomes true when the "下页" value is
                // non-blank after trimming, so "  " leaves it false.
                if (!arg1.isNext) {
                    arg1.isNext = arg2.getStr("下页")?.trim()?.isNotEmpty() == true
                }

                if (!arg1.btnMode) {
                    val loadMore = arg1.dataAdapter.loadMoreModule
                    loadMore.isEnableLoadMore = true
                    if (arg1.isNext) {
                        // The load-more footer goes back to its idle state for the next page.
                        loadMore.loadMoreComplete()
                    } else {
                        // When there is no next page, the footer is ended, with the argument true
                        // only while curPageSize is at most 1.
                        loadMore.loadMoreEnd(arg1.curPageSize <= 1)
                    }
                } else {
                    // In button mode, scroll-triggered loading stays off.
                    arg1.dataAdapter.loadMoreModule.isEnableLoadMore = false
                }

                // The check runs after the append, so an empty batch on an empty list shows the
                // no-data tip.
                if (arg1.dataList.size == 0) {
                    arg1.setStateTips(App.getString2(R.string.无数据), R.color.text)
                }
            }
            4->{
                arg0 as 已装火狐扩展
                arg1 as MutableState<Boolean>
                arg2 as ValueCallback2<*, *>
                arg1.value = false
                // The callback is wrapped with mode 2 and cast to a String consumer for the
                // options-page call.
                火狐扩展管理.打开选项页(arg0.id, BitmapOrStringHandler(arg2, 2) as (String) -> Unit)
            }
            5->{
                arg0 as ValueCallback2<String, *>
                arg1 as ScriptLine

                arg2 as MutableState<Boolean>
                arg2.value = false
                // Script id 12 gives "m:webscript-edit?id=12".
                arg0.invoke("m:webscript-edit?id=${arg1.id}")
            }
            // arg1 is the web view and arg0 the script, in that order. arg2 runs only when
            // putScript invokes the lambda.
            6-> return WebUtils.putScript(arg1 as WebKt, arg0 as WebScriptItem) { (arg2 as Action<*>).invoke() }
            7-> return GeckoWebKt.loadGeckoPage(arg0 as GeckoWebKt, arg1 as String, arg2 as String)
            else->{
                // Every caseId other than 1 to 7 lands here.
                arg0 as WebDavBookmarkSync
                arg0.uploadFile(arg1 as Serializable,arg2 as (Int, String) -> Unit)
            }
        }
        return Unit
    }
}
