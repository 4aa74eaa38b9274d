/*
 * Routes clicks from many unrelated views through one listener. The constructor fixes target and
 * kind, and onClick casts target to the type that kind's branch expects, so a wrong pairing throws
 * ClassCastException only when the view is clicked. Most branches open a popup, dialog or editor
 * and hand its result back to the target. Kinds with no branch do nothing.
 */
package app.browser

import android.view.View
import app.files.CommonUtils
import app.list.DataItem
import app.settings.SetupPrefs
import app.studio.VisualEditor
import app.text.CompositeSource
import app.ui.card.EventCardView
import app.files.UrlUtils
import cast.DlnaCastFragment
import cn.nr19.jian.token.ENode
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.extend.studio.mk.FunctionSpec
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.AdFilterPage
import cn.obsavan.page.extend.FavoritePage
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.ScriptEditPage
import cn.obsavan.theme.mfp.nav.MfpNavBtn
import cn.obsavan.toolutils.utils.DialogUtils
import editor.NodeBuilder

/**
 * One click listener for several views; kind picks the branch, and target must be the type that
 * branch casts to.
 */
class ActionClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The when has no else, so an unknown kind makes the click a no-op.
        when (kind) {
            // the engine strip's more button: the all-engines dialog, as the strip's long press (its twin FpSoEngineListView's mMore)
            0 -> app.ui.TaggedCallbackAdapter(target, 5).onItemLongClick((target as ExtensionListLayout).mLv.nAdapter!!, view, 0)
            2 -> {
                // 关闭搜索框：两个列表都恢复为未筛选
                val page = target as FavoritePage
                page.tdSearch.text = ""
                // Searching with an empty string restores both unfiltered lists before the box is
                // hidden, and the field is cleared too, so the next opening starts empty.
                page.listBookmark.search("")
                page.listHistory.search("")
                CommonUtils.toggleKeyboard(page.context, page.tdSearch, true)
                page.tdSearch.visibility = View.GONE
                page.btnSearchClose.visibility = View.GONE
                // Runs after both views are set to GONE, so it sees the closed search box.
                page.updateButtons()
            }
            5 -> {
                // 排序方式，序号与 FvExtend 的 sortMode 相同
                val extend = target as FvExtend
                // which is the index of the picked row in the order the labels are passed: 0 time
                // ascending, 1 time descending, 2 name ascending, 3 name descending.
                DialogUtils.showListPopupAt(view, { which: Any? ->
                    val mode = which as Int
                    FvExtend.applySortMode(extend, mode)
                    // The mode is stored under extend-sort-mode after it is applied, and the pages
                    // are then refreshed in the new order.
                    SetupPrefs.putSetupInt(mode, "extend-sort-mode")
                    extend.refreshPages()
                    Unit
                }, App.getString2(R.string.时间升序), App.getString2(R.string.时间倒序),
                    App.getString2(R.string.名称升序), App.getString2(R.string.名称倒序))
            }
            11 -> {
                // 投屏：把地址栏中的地址推送到所选设备
                val dialog = target as DlnaCastFragment
                // urlInput must be set by now, or the double-bang throws.
                val url = dialog.urlInput!!.text.toString()
                // An address that isn't a URL only shows a toast and returns, so nothing is cast.
                if (!UrlUtils.isUrl(url)) {
                    App.toast("url填写不正确！")
                    return
                }
                dialog.castUrl(null, UrlUtils.resolveUrl(url, null))
            }
            // 编辑规则文件的菜单：添加规则、导出文件、删除所有（camera2 impl.x kind 27）
            8 -> DialogUtils.showListPopupAt(view, androidx.camera.camera2.impl.x(target as AdFilterPage, 27),
                App.getString2(R.string.添加规则), App.getString2(R.string.导出文件), App.getString2(R.string.删除所有))
            // 脚本编辑页的帮助按钮：打开脚本使用帮助
            7 -> (target as ScriptEditPage).loadUrl(App.getString2(R.string.url_help_script))
            // 底栏按钮：按其类型执行菜单功能（MenuRegistry 的编号）
            10 -> MenuRegistry.dispatchMenuAction((target as MfpNavBtn).type)
            15 -> {
                // 以代码编辑当前布局，保存后按新代码重新装载
                val editor = target as VisualEditor
                // The code editor is made visible first, then loaded with the current layout
                // wrapped as a c_layout node.
                editor.mCoder.visibility = View.VISIBLE
                // On save the callback reloads the layout from code.source with parserLei, which
                // must be non-null then.
                editor.mCoder.load(NodeBuilder(ENode.c_layout, editor.layoutData), null, CompositeSource()) { code ->
                    editor.loadLayout(code.source, editor.parserLei!!, null)
                }
            }
            17 -> {
                // 新建一项函数/事件
                val card = target as EventCardView
                // null asks for a fresh entry. The callback casts the result to FunctionSpec,
                // stores it under the key obj in a new DataItem, and appends it to the card's
                // list.
                card.showFunctionEditor(null) { spec ->
                    val item = DataItem()
                    item.putValue("obj", spec as FunctionSpec)
                    card.listView.addItem(item)
                    Unit
                }
            }
        }
    }
}
