/*
 * Adapts a two-argument callback to one of several behaviours chosen by kind: first and second are
 * fixed at construction, and p1 and p2 arrive with each call. Each branch casts all four values to
 * the types it expects, so a caller must pair each kind with matching arguments or the call throws
 * ClassCastException. Kinds 0 and 1 return whatever their delegate returns, and every other branch
 * falls through to return Unit.
 */
@file:Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package cn.wellalix.page.web

import actions.ActivityAction
import app.ui.CallbackDispatcher
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ClearDataClickListener
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.studio.mk.FunctionSpec
import cn.obsavan.extend.studio.mk._layout.TabMainBan.DismissClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.ExtendClickListener
import cn.obsavan.page.extend.FvAttrView
import cn.obsavan.page.ivue.VideoParserWebView
import cn.obsavan.page.nv.SettingsPage
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import app.files.WebDavBookmarkSync
import app.jian.SetupItemBuilder
import app.renroto.JianEval
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.FileUtils

class WebDialogCallback(val first: Any?, val second: Any?, val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when(kind) {
            0 -> {
                return WebPage.addVideoItem(first as ArrayList<ListItem>, second as WebPage, p1 as String, p2 as String)
            }
            1 -> {
                // Runs the J2Node block with a JianLei2 context and returns the block's value. The
                // context is built from the api in second, the same node and the two call
                // arguments.
                return JianEval.runBlock(first as J2Node, JianLei2(second as JianLeiApi, first, p1 as String, p2 as String))
            }
            // The flag is set before countDown, so a thread returning from await on the latch sees
            // the new value.
            2 -> {
                (first as AtomicBoolean).set(p1 as Boolean)
                (second as CountDownLatch).countDown()
            }
            3 -> {
                val sync = first as WebDavBookmarkSync
                val path = second as String
                val code = p1 as Int
                val message = p2 as String
                App.withActivity(CallbackDispatcher(arrayOf<String>(), 7))
                // Code 0 means success: the file at path is imported before the success toast is
                // shown. Any other code shows message as a failure toast.
                if (code == 0) {
                    sync.importFromFile(File(path))
                    DialogUtils2.showResultToast("更新书签完毕", true)
                } else {
                    DialogUtils2.showResultToast(message, false)
                }
                // The downloaded file is deleted on both paths, but only if it still exists.
                if (File(path).exists()) FileUtils.delete(path)
                App.withActivity(ActivityAction(19))
            }
            4 -> {
                // Kinds 4 and 5 attach the enter and cancel listeners before showing the dialog.
                // Kind 4 passes mode 1 to ClearDataClickListener along with the FvAttrView, and
                // kind 5 passes mode 2 along with the SettingsPage.
                val view = first as View
                val attrView = second as FvAttrView
                val dialog = p1 as Dialog
                val activity = p2 as Activity
                view.findViewById<View>(R.id.enter).setOnClickListener(ClearDataClickListener(dialog, activity, view, attrView, 1))
                view.findViewById<View>(R.id.cancel).setOnClickListener(ExtendClickListener(dialog, 4))
                dialog.show()
            }
            5 -> {
                val view = first as View
                val page = second as SettingsPage
                val dialog = p1 as Dialog
                val activity = p2 as Activity
                view.findViewById<View>(R.id.enter).setOnClickListener(ClearDataClickListener(dialog, activity, view, page, 2))
                view.findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener(dialog, 2))
                dialog.show()
            }
            6 -> {
                val view = first as VideoParserWebView
                // The map may be null and is handed to onFindVideo as given.
                val map = second as MutableMap<String, String>?
                view.onFindVideo(p1 as String, p2 as String, map)
            }
            7 -> {
                // Fills the array slot by slot and ignores p1. With index.element at 0, p2 goes
                // into slot 0 and the counter becomes 1, so the next call writes slot 1. Once the
                // array is full, a further call throws ArrayIndexOutOfBoundsException.
                val index = second as Ref.IntRef
                (first as Array<CoroutineContext>)[index.element++] = p2 as CoroutineContext.Element
            }
            8 -> {
                val builder = first as SetupItemBuilder
                val key = second as String
                val size = p1 as Int
                val textView = p2 as TextView
                // The label shows the formatted size, and the raw size is stored in builder.eon
                // under key before listeners are notified.
                textView.text = SetupItemBuilder.sizeToText(size)
                builder.eon[key] = size
                builder.notifyChanged()
            }
            else -> {
                // Acts only on NEventNode and ignores every other node. It reuses the given spec
                // or creates one, copies the event's name, and rebuilds params from the event's
                // parameters.
                var spec = first as FunctionSpec?
                val callback = second as (Any?) -> Any?
                val node = p1 as Node
                if (node is NEventNode) {
                    if (spec == null) {
                        spec = FunctionSpec()
                    }
                    spec.name = node.name
                    // params is replaced, not merged. Parameters from an earlier event do not
                    // survive.
                    spec.params = ARRNode()
                    for (par in node.pars) {
                        val copy = ParNode()
                        copy.name = par.name
                        // A parameter without a type gets a default ParTypeNode, so every copied
                        // parameter has a type.
                        copy.type = par.type ?: ParTypeNode("\u901a\u7528")
                        spec.params!!.datas.add(copy)
                    }
                    // The callback receives the same spec object that was passed in first, when
                    // one was given.
                    callback.invoke(spec)
                }
            }
        }
        return Unit
    }
}
