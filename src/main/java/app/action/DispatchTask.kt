/*
 * Serves as a no-argument callback whose integer kind picks one action on a target object, which
 * is cast to the one type that kind expects. Kinds 17, 20 and 26 return whatever their call
 * returns. Every other kind yields Unit. Two branches build dialog content in place. For a
 * translate dialog, one inflates the layout, wires three click targets, stores view references and
 * may start a translation at once. For a request editor, the other binds views, adds seven fixed
 * rows and fills them from the stored item.
 */
package app.action

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.camera.camera2.adapter.g
import app.action2.ResultDispatcher
import app.browser.ActionClickListener
import app.files.WebDavBookmarkSync
import app.ui.CallbackDispatcher
import app.ui.ClickActionListener
import app.ui.ClickDispatcher
import app.ui.SwitchCallback
import app.util.TextUtils2
import butterknife.ButterKnife
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.wellalix.page.web.c.WebScriptPutState
import cn.obsavan.apps.App
import cn.obsavan.apps.CrashHandler
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.BackgroundAction
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.mso.MsoPage
import cn.nr19.mbrowser.view.main.pageview.web.ScriptPutDone3
import cn.obsavan.theme.mfp.nav.MfpNavView
import cn.nr19.jian_view.JianView
import cn.nr19.u.view.list.list_ed.EdListItem
import java.io.File

/** Zero-argument callback that runs one of several actions, chosen by [kind]. */
class DispatchTask(val target: Any, val kind: Int) : () -> Any? {
    /**
     * Each kind casts target to one fixed type, so a kind paired with the wrong target throws
     * ClassCastException. Any kind not listed falls to the else branch and needs a NetItemEditer.
     */
    override fun invoke(): Any? = when (kind) {
        // kind 0: nothing constructs it; JianView.initLazy isn't in the tree
        0 -> Unit
        // Returns whatever initLazy returns, not Unit.
        17 -> WebKt.initLazy(target as WebKt)
        18 -> {
            (target as g).invoke(0)
            // The when needs Unit here because the call's own result is discarded.
            Unit
        }
        19 -> {
            val report = target as File
            // Clears the reported flag before the report file is removed.
            CrashHandler.reported = false
            // File.delete returns false instead of throwing, and that result is not checked, so
            // the toast appears either way.
            report.delete()
            App.toastRes(R.string.已提交谢谢)
            Unit
        }
        20 -> (target as QvPuTongLieBiao).re()
        // kind 21: nothing constructs it; 火狐扩展管理.handle isn't in the tree
        21 -> Unit
        22 -> {
            // The BackgroundAction is created and invoked inside the block that App.globalScope
            // receives.
            App.globalScope { BackgroundAction(target as WebDavBookmarkSync, 0)() }
            Unit
        }
        23 -> {
            (target as FvExtend).refreshPages()
            Unit
        }
        24 -> (target as FanyiDialog).let { dialog ->
            val root = View.inflate(dialog.ctx, R.layout.widget_fanyi, null)
            // mRoot must be set first, because every lookup below searches it.
            dialog.mRoot = root
            dialog.mRoot.findViewById<View>(R.id.yi)
                .setOnClickListener(ClickActionListener(dialog, 5))
            dialog.mRoot.findViewById<View>(R.id.yi1)
                .setOnClickListener(ActionClickListener(dialog, 9))
            dialog.mRoot.findViewById<View>(R.id.yi2)
                .setOnClickListener(ClickDispatcher(dialog, 6))
            // R.id.yi is both the first click target above and the view kept as mYi.
            dialog.mYi = dialog.mRoot.findViewById<View>(R.id.yi) as TextView
            dialog.mTd = dialog.mRoot.findViewById<View>(R.id.td) as EditText
            dialog.statusView = dialog.mRoot.findViewById<View>(R.id.result) as TextView
            // The view is attached only after all fields are assigned.
            dialog.setView(dialog.mRoot)
            dialog.setTitle("翻译")
            val text = dialog.lastText
            // Auto-fills only when lastText is non-empty and TextUtils2.countMatches, run on that
            // text with all whitespace removed, returns non-zero.
            if (!text.isNullOrEmpty() && TextUtils2.countMatches(" ", text.replace(Regex("\\s"), ""), "") != 0) {
                dialog.mTd.setText(dialog.lastText)
                // Places the caret after the restored text, then starts a translation with no
                // further click.
                dialog.mTd.setSelection(text.length)
                dialog.translate()
            }
            Unit
        }
        // kind 25: nothing constructs it; MsoPage.createPageView isn't in the tree
        25 -> Unit
        26 -> ScriptPutDone3(target as WebScriptPutState)()
        27 -> (target as MfpNavView).let { navView ->
            val conf = navView.nConfigs ?: return@let
            // Holders follow the order u1 to u4, and the callback receives them in that order.
            val list = arrayListOf(
                MfpNavView.IntHolder(conf.u1),
                MfpNavView.IntHolder(conf.u2),
                MfpNavView.IntHolder(conf.u3),
                MfpNavView.IntHolder(conf.u4),
            )
            App.withActivity { WrappedCallbackFunction(SwitchCallback(list, navView, 21), 2)(this) }
            Unit
        }
        else -> {
            (target as NetItemEditer).let { editer ->
            val c = editer.ctx
            val item = editer.netItem
            // ButterKnife binds editer's annotated views from dialog_v, so it must run before the
            // lines below read editer's views.
            val dialog_v = View.inflate(c, R.layout.dialog_netediter, null)
            ButterKnife.bind(editer, dialog_v)
            editer.mView.findViewById<View>(R.id.btnComplete).visibility = View.VISIBLE
            editer.mView.findViewById<View>(R.id.btnComplete)
                .setOnClickListener(ClickActionListener(editer, 9))
            // This is app.text.CallbackDispatcher, not the app.ui one used at the end, and it is
            // attached only when the adapter is not null.
            editer.listView.nAdapter?.setOnItemClickListener(app.text.CallbackDispatcher(editer, 26))
            editer.setView(dialog_v)
            editer.setTitle(App.getString2(R.string.读源码配置项))

            // Rows must stay in this order, because indices 0 to 6 below fill them by position;
            // the default "OKHTTP" here is always replaced.
            editer.listView.add(EdListItem("mode", App.getString2(R.string.模式), listOf("JSOUP", "OKHTTP", "WEB")[1]))
            editer.listView.add(EdListItem("url", App.getString2(R.string.地址)))
            editer.listView.add(EdListItem("code", App.getString2(R.string.编码), "", "若提交解析编码不一，逗号隔开"))
            editer.listView.add(EdListItem("ua", "ua", "", "内置可用 #PC #IOS"))
            editer.listView.add(EdListItem("post", "post", "", "a=1&b=2 或者 @JSON"))
            editer.listView.add(EdListItem("cookie", "cookie"))
            editer.listView.add(EdListItem("header", App.getString2(R.string.协议头), "", "名称:值 多条按换行隔开"))

            // Mode 1 shows OKHTTP, mode 2 shows WEB, and 0 or any other value, such as 5, shows
            // JSOUP.
            editer.listView.getItemAt(0).value = when (item.mode) {
                1 -> "OKHTTP"
                2 -> "WEB"
                else -> "JSOUP"
            }
            // Null fields become empty strings, so every row gets a non-null value.
            editer.listView.getItemAt(1).value = item.url?:""
            editer.listView.getItemAt(2).value = item.code?:""
            editer.listView.getItemAt(3).value = item.ua?:""
            editer.listView.getItemAt(4).value = item.post?:""
            editer.listView.getItemAt(5).value = item.cookie?:""
            editer.listView.getItemAt(6).value = item.header?:""

            // Runs only after all seven rows hold their values.
            App.withActivity { CallbackDispatcher(editer, 28)(this) }
            Unit
            }
        }
    }
}
