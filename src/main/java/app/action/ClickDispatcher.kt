/*
 * Handles a click by picking one branch from the integer kind and casting ctx, arg and extra to
 * the types that branch needs. A mismatched kind and argument set fails with ClassCastException at
 * the first cast. Kinds 0 to 7 have their own branches, and any other value runs the final branch.
 * Several branches dismiss a popup before they run their callback. Kind 4 reads an Int tag from
 * the clicked row view, and kind 7 pre-fills a node editor from a stored value.
 */
package app.action

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.camera2.adapter.g
import androidx.compose.material3.e
import androidx.compose.ui.tooling.b_2
import app.action3.ActionDispatcher
import app.browser.MultiAction
import app.dialog.PopupManager
import app.renroto.JianEval
import app.editor.EditSaveCallback
import app.action4.EditorNodeUtils
import app.jian.SetupItemBuilder
import app.jian.dialog.VarSelectDialog
import app.registry.RequestTracker
import app.ui.setup.SetupListView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.FiveArgInvoker
import cn.obsavan.apps.utils.InputDialog
import cn.obsavan.extend.studio.mk._layout.TabMainBan.SpeedPrefCallback
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.Node
import cn.nr19.jian_view.JianView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import editor.NodeBuilder
import kotlin.jvm.internal.Ref

/** Click listener that runs one of several actions, chosen by [kind]. */
class ClickDispatcher(val ctx: Any, val kind: Int, val arg: Any, val extra: Any) : View.OnClickListener {
    /**
     * Fixes kind 4, passing the view as arg and the group as extra, so every click goes through
     * the tag-reading branch.
     */
    constructor(ctx: b_2, view: View, builder: SetupItemBuilder, group: ViewGroup) : this(ctx, 4, view, group)

    override fun onClick(v: View) {
        when (kind) {
            // An exception thrown by the node's function is caught and passed to the same
            // JianLeiApi's error handler, so it never leaves onClick.
            0 -> try {
                (arg as J2Node).argsFun(extra as JianLeiApi, mutableListOf(ctx as JianView))
            } catch (e: Exception) {
                (extra as JianLeiApi).error(e, "触发点击事件", null)
            }
            // The dialog is dismissed before the callback receives the tree's selected file path.
            1 -> {
                (ctx as PopupManager.DismissableDialog).dismiss()
                @Suppress("UNCHECKED_CAST")
                (arg as (Any?) -> Any?).invoke((extra as TreeFileList).selectFilePath)
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val ls = ctx as List<String>
                // The menu is anchored at the clicked view, and the entries of ls serve as its
                // labels.
                DialogUtils2.showAnchoredMenu(v, e(arg as TextView, 6, ls, extra as Ref.IntRef), *ls.toTypedArray())
            }
            3 -> {
                (ctx as PopupManager.DismissableDialog).dismiss()
                (arg as SpeedPrefCallback).invoke((extra as TextView).text.toString())
            }
            // The row view must carry an Int under R.id.TAG, because a missing tag makes the cast
            // throw before either call runs.
            4 -> {
                val p = ctx as b_2
                val group = extra as ViewGroup
                p.invoke(arg as View, arg.getTag(R.id.TAG) as Int)
                // Runs after the callback, with the same tag, so the highlight follows whichever
                // row was clicked.
                SetupListView.highlightTag(group, arg.getTag(R.id.TAG) as Int)
            }
            5 -> {
                val dialog = ctx as VarSelectDialog
                // The continue hook is optional and is skipped when it is null.
                dialog.onClickContinue?.invoke()
                // Passes the last index of listCur's list, so a list of 3 entries gives 2.
                dialog.listCur.re(dialog.listCur.list.size - 1)
                dialog.fillList(arg as Node, null, extra as LeiNode, false)
            }
            6 -> {
                val listview = ctx as ListView
                val etValue = arg as Ref.ObjectRef<*>
                val item = extra as EdListItem
                // The input dialog is built inside withActivity and invoked with that activity as
                // its receiver.
                App.withActivity { InputDialog(App.getString2(R.string.添加), App.getString2(R.string.名称), "", 1, 1, App.getString2(R.string.值), "", App.getString2(R.string.添加), App.getString2(R.string.取消), null,
                        FiveArgInvoker(MultiAction(EditSaveCallback(listview, etValue, item, 0), 3)))(this) }
            }
            7 -> {
                val builder = ctx as SetupItemBuilder
                val key = arg as String
                val anchor = extra as View
                val nodeBuilder = NodeBuilder(ENode.str, "")
                // Pre-fills the editor only when the stored value is a Node; otherwise it opens as
                // an empty string node.
                val pv = builder.eon[key]
                if (pv is Node) {
                    nodeBuilder.nodeType = pv.nodeType()
                    nodeBuilder.source = JianEval.toStr(pv)
                }
                // The edited result goes to a callback built from the anchor view, the builder and
                // the key.
                builder.listener.editNode(nodeBuilder, null) { g(anchor, 16, builder, key)(it) }
            }
            else -> {
                // Taken for every kind above 7 or below 0.
                val popup = ctx as PopupManager.DismissableDialog
                val tracker = arg as RequestTracker
                val listView = extra as EdListView
                // The popup closes before the list is read and the node is sent on.
                popup.dismiss()
                val eon = EditorNodeUtils.toNodeFromItems(listView.getList())
                val nodeBuilder = NodeBuilder()
                nodeBuilder.setNodeType(ENode.c_jian)
                // Wraps the node built from the list items into the source text of a c_jian node,
                // which is then handed to the tracker's cached dispatcher.
                nodeBuilder.source = "对话框($eon)"
                (tracker.cache as ActionDispatcher).invoke(nodeBuilder)
            }
        }
    }
}
