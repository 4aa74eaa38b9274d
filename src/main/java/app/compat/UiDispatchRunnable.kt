/*
 * Runs one UI action picked by an integer kind, with its inputs in two untyped slots that each
 * branch casts to the types it expects. A kind that doesn't match its payload fails with a
 * ClassCastException when the runnable runs, not when it is built. Each branch hands its inputs to
 * one callback, view or dialog.
 */
package app.compat

import androidx.appcompat.app.AppCompatActivity

import app.action2.UrlRouter
import app.ui.CallbackDispatcher

import cn.obsavan.dkplayer.view.SetupView
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.page.compose.火狐扩展安装弹窗
import cn.obsavan.page.compose.ExtensionPopupState
import cn.obsavan.page.compose.界面态
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.ivue.listview.ListView

import com.google.gson.Gson

import functions.ValueCallback2

import kotlin.jvm.internal.Ref

/** Runnable that performs one of several posted actions, selected by [kind]. */
class UiDispatchRunnable(
    val first: Any?,
    val second: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        // A kind without a branch below does nothing.
        when (kind) {
            4 -> run {
                val dispatcher = first as CallbackDispatcher
                val activity = second as AppCompatActivity
                dispatcher.invoke(activity)
            }
            5 -> run {
                val listView = first as ListView
                val index = second as Ref.IntRef
                // The IntRef is read at run time, so any change made to it after posting is what
                // the list receives.
                listView.re(index.element)
            }
            6 -> run {
                val callback = first as ValueCallback2<Any?, Any?>
                val extensions = second as List<Any>
                callback.invoke(extensions)
            }
            7 -> run {
                val popupController = first as ExtensionPopupState
                val target = second as String
                popupController.关闭(false)
                UrlRouter.openLink(target, "", true, false, false, false, 56)
            }
            8 -> run {
                val callback = first as (Boolean) -> Unit
                val confirm = second as 界面态.确认
                火狐扩展安装弹窗.confirmRequestAt(callback, confirm)
            }
            9 -> run {
                val dialog = first as FanyiDialog
                val body = second as String
                try {
                    // Gson returns null for an empty body, and the early return then also skips
                    // the label reset below.
                    val bean = Gson().fromJson(body, FanyiDialog.FanyiClass::class.java) as FanyiDialog.FanyiClass? ?: return@run
                    dialog.result = bean
                    val errorCode = bean.error_code
                    if (errorCode.isNullOrEmpty()) {
                        // Only the first translation is shown; a null or empty trans_result throws
                        // here and is handled by the catch.
                        bean.trans_result!![0].dst.let { dialog.statusView.text = it }
                    } else {
                        dialog.statusView.text = "失败： ${bean.error_msg}"
                    }
                } catch (e: Exception) {
                    dialog.statusView.text = "加载失败"
                }
                // Reached after a translation, an error message or a caught exception, but not
                // after the null return above.
                dialog.mYi.text = "翻译"
            }
            10 -> run {
                val view = first as SetupView
                val text = second as String
                view.ttVideoInfo.text = text
            }
        }
    }
}
