/*
 * Packs many small callbacks into one function class, d, which holds two untyped values and a kind
 * code. Each call to invoke picks a branch by kind and casts first, second and the call argument
 * to that branch's types. Some branches create further d or helper objects as their own callbacks,
 * such as kind 5 registering kind 7 on the tag it adds. A kind code paired with values of the
 * wrong types fails with ClassCastException at the cast.
 */
package io.ktor.util

import app.action3.CardActionCallback
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.c.WebMx
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ActionCallback
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.ActionHandler
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.page.extend.FvActionHandler
import cn.obsavan.page.web.WebLoadData
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou
import cn.obsavan.toolutils.utils.DialogUtils
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import app.ui2.WebDebugView
import app.fragment.ButtonDialogFragment
import app.fragment.RootFragment
import app.fragment.TextEditorAction
import app.editor.MkItemView
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import permission.PermissionFragment
import permission.PermissionRequest2
import app.reader.web.ReaderView
import app.jian.SetupItemBuilder
import app.fragment2.BaseTabFragment
import app.editor.condition.ExIfView
import app.editor.condition.JianTagGroup
import app.editor.condition.NodeListCallback
import app.jian.dialog.VarSelectDialog

class d(val first: Any?, val second: Any?, val kind: Int) : (Any?) -> Any? {

    /**
     * Ignores request and stores callback as first and permissions as second under kind 3.
     */
    constructor(request: PermissionRequest2, callback: (Boolean) -> Unit, permissions: Array<String>): this(callback, permissions, 3) {

    }

    /**
     * Every branch returns Unit; the else branch takes every kind not listed, including 0, 2 and
     * anything above 19.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            1 -> {
                run {
                    val helpPanel = first as HelpPanel
                    val varDialog = second as VarSelectDialog
                    val dialog = p1 as ButtonDialogFragment

                    // Kind 1 wires the help panel's code listener to the dialog and variable
                    // selector, then clears userFuns before loadData refills the list.
                    helpPanel.getCodeListener2 = { ActionHandler(dialog, varDialog, 13).invoke(it) }
                    helpPanel.setName("功能")
                    val listContent = helpPanel.listContent
                    App.runOnUi { FvActionHandler(listContent, 1).invoke(null) }
                    helpPanel.btnMore.setImageResource(R.mipmap.x)
                    helpPanel.userFuns.clear()
                    helpPanel.loadData()
                    return Unit
                }}
        3 -> {
            run {
                val callback = first as (Boolean) -> Unit
                val ss = second as Array<String>
                val activity = p1 as AppCompatActivity
                try {
                    val fragmentManager = activity.supportFragmentManager
                    val targetFragment = fragmentManager.findFragmentByTag("PermissionFragment")
                    // Reuses a fragment already tagged "PermissionFragment", or adds one with
                    // commitNow so it is attached synchronously before requestPermissions runs;
                    // request code is 1.
                    val permissionFragment: PermissionFragment = if (targetFragment != null) {
                        targetFragment as PermissionFragment
                    } else {
                        val fragment = PermissionFragment()
                        fragmentManager.beginTransaction().add(fragment, "PermissionFragment").commitNow()
                        fragment
                    }
                    val permissions = ss.copyOf()
                    permissionFragment.callback = callback
                    permissionFragment.requestPermissions(permissions, 1)
                } catch (e: Exception) {
                    callback.invoke(false)
                }
                return Unit
            }}
        4 -> {
            run {
                val view = first as JianNodeDataView
                val node = second as Node
                val clicked = p1 as View
                // Kind 4 opens the node's data dialog anchored at the clicked view; a chosen
                // result goes to a NodeListCallback bound to the same view.
                view.showDataDialogAt(clicked, node, 0) { NodeListCallback(view, 0).invoke(it) }
                return Unit
            }}
        5 -> {
            run {
                val view = first as JianNodeDataView
                val mainText = second as TextView
                val clicked = p1 as View
                // Kind 5 derives the new parameter number from the child count. With 11 children
                // the count is 0, no comma is added and the name is "参数0". With 12 children it is
                // 1, a comma is added and the name is "参数1". With 15 children it is 4, a comma is
                // added and it halves to "参数2".
                var paramSize = view.childCount - 11
                if (paramSize > 0) {
                    val commaView = view.createLabel(",", 0, "", 0, false)
                    // Inserting at childCount - 7 keeps the last seven children after the new
                    // views; the comma goes in first, so the parameter tag lands after it.
                    view.addView(commaView, view.childCount - 7)
                    if (paramSize > 1) {
                        paramSize /= 2
                    }
                }
                val paramName = "参数" + paramSize
                val paramNode = ParNode(paramName, ParTypeNode("通用"))
                val paramView = view.createTag(paramNode, false, null)
                view.addView(paramView, view.childCount - 7)
                // Clicking the new parameter tag opens the kind 7 menu for that tag.
                with(view) { paramView.setOnClickCallback { d(view, paramView, 7).invoke(it) } }
                mainText.requestLayout()
                return Unit
            }}
        6 -> {
            run {
                val group = first as LinearLayout
                val tagGroup = second as JianNodeDataView
                val ifView = p1 as ExIfView
                // Kind 6 detaches the condition view and then asks the tag group to refresh.
                group.removeView(ifView)
                tagGroup.requestUpdate()
                return Unit
            }}
        7 -> {
            run {
                val view = first as JianNodeDataView
                val target = second as JianNodeDataView
                val anchor = p1 as View
                // Kind 7 shows a three-item popup at the anchor; the choice is handled by the
                // given adapter object built with view, target and code 26.
                DialogUtils.showListPopupAt(anchor, androidx.camera.camera2.adapter.d(view, target, 26),
                    "上移", "下移", "删除")
                return Unit
            }}
        8 -> {
            run {
                val callback = first as ((Node) -> Unit)?
                val tagGroup = second as JianTagGroup
                val node = p1 as Node
                // Kind 8 delivers the node to the callback when one is set; otherwise it only
                // schedules a tag group update.
                if (callback == null) {
                    tagGroup.postUpdate()
                } else {
                    callback.invoke(node)
                }
                return Unit
            }}
        9 -> {
            run {
                val s = first as String
                val reader = second as ReaderPage
                val tab = p1 as BaseTabFragment
                // Kind 9 only starts loading the reader page.
                reader.startLoad()
                return Unit
            }}
        10 -> {
            run {
                val s = first as String
                val webMx = second as WebMx
                val text = p1 as String
                // JSONObject.quote makes both strings valid JS string literals. For s = "onData"
                // and text {"a":1} the script runs window["onData"](JSON.parse("{\"a\":1}")). A
                // missing function, text that is not JSON, or a thrown error is swallowed by the
                // script's try/catch.
                val q = JSONObject.quote(s)
                val data = JSONObject.quote(text)
                webMx.kt.evaluateJavascript("try{var f=window[$q];if(typeof f==='function')f(JSON.parse($data))}catch(e){}")
                return Unit
            }}
        11 -> {
            run {
                val builder = first as SetupItemBuilder
                val view = second as TextView
                val s = p1 as String
                // Kind 11 saves the chosen value under the "面板对齐" key before showing it.
                builder.saveValue(s, "面板对齐")
                view.setText(s)
                return Unit
            }}
        12 -> {
            run {
                val view = first as MkVarElementToolsView
                val s = second as String
                val activity = p1 as AppCompatActivity
                // Kind 12 only copies the string into the tool view's title.
                view.ttTitle.setText(s)
                return Unit
            }}
        13 -> {
            run {
                val s = first as String
                val readerView = second as ReaderView
                val tab = p1 as BaseTabFragment
                try {
                    // Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a known color
                    // name; anything else throws and is ignored below, leaving the status bar and
                    // listener untouched.
                    val color = Color.parseColor(s)
                    readerView.mStateBarView.setBackgroundColor(color)
                    val listener = readerView.listener
                    if (listener != null) {
                        listener.onPageIndex(color)
                    }
                } catch (_: Exception) {

                }
                return Unit
            }}
        14 -> {
            run {
                val item = first as MkItemView
                val ts = second as List<String>
                val pos = p1 as Int
                // Kind 14 sets the type at index pos; a pos outside ts throws
                // IndexOutOfBoundsException.
                item.setType(ts.get(pos))
                return Unit
            }}
        15 -> {
            run {
                val sb = first as Ref.ObjectRef<String>
                val v = second as TextView
                val cm = p1 as WebLoadData.ConsoleMessage
                // The ObjectRef holds the log text outside this object, so each console message is
                // appended and the whole accumulated HTML is parsed again for display.
                sb.element = sb.element + cm + "<br/><br/>"
                v.text = Html.fromHtml(sb.element)
                return Unit
            }}
        16 -> {
            run {
                val sb = first as Ref.ObjectRef<String>
                val debugView = second as WebDebugView
                val activity = p1 as AppCompatActivity
                val element = sb.element
                val callback = CardActionCallback(debugView, 19)
                val dialog = RootFragment()
                dialog.layoutRes = R.layout.f_lp_b_dialog
                // Kind 16 opens an editor dialog prefilled with the accumulated text, using
                // debugView's card callback for the result; showAllowingStateLoss lets it open
                // even after state is saved.
                dialog.editorAction = TextEditorAction(dialog, "Add AdBlock Rule", activity, 3, element, callback)
                dialog.showAllowingStateLoss(activity.supportFragmentManager, null)
                return Unit
            }}
        17 -> {
            run {
                val window = first as WpShiPingLieBiaoChuangKou
                val url = second as String
                val i = p1 as Int
                // Kind 17 forwards the chosen index and the URL to the window's selection handler.
                with(WpShiPingLieBiaoChuangKou) { window.onChoiceSelected(i, url) }
                return Unit
            }}
        18 -> {
            run {
                val builder = first as SetupItemBuilder
                val view = second as View
                val s = p1 as String
                // Kind 18 stores the value under "图标", shows it in the row's value TextView, then
                // notifies uplistener so listeners see the stored value.
                builder.eon.put("图标", s)
                view.findViewById<TextView>(R.id.value).setText(s)
                builder.uplistener.invoke()
                return Unit
            }}
        19 -> {
            run {
                val dialog = first as ButtonDialogFragment
                val callback = second as (String) -> Unit
                val s = p1 as String?
                dialog.dismiss()
                if (s != null) {
                    callback.invoke(s)
                }
                return Unit
            }}
        else -> {
            run {
                val callback = first as (Any?) -> Any?
                val s = second as String
                val i = p1 as Int
                // Choice 0 passes s with "(地址)" appended straight to the callback. Any other
                // choice opens an input dialog titled with the R.string.地址 resource, whose result
                // is routed through ActionCallback with the callback, s and code 2.
                if (i == 0) {
                    callback.invoke(s + "(地址)")
                } else {
                    val title = App.getString2(R.string.地址)
                    DialogUtils2.showInputDialog(title, title, "", 1,
                        ActionCallback(callback, s, 2))
                }
                return Unit
            }
        }
        }
    }
}
