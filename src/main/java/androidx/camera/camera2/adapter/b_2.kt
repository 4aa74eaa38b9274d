package androidx.camera.camera2.adapter

import android.util.AttributeSet
import app.browser.ExtensionListLayout
import app.page.search.SearchTipsPage
import app.renroto.JianEval
import app.dialog.PopupManager
import app.lambda.ActionLambda
import app.text.CallbackDispatcher
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk._theme.nav.NavView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.dia.FvDiaMg
import cn.obsavan.page.idia.WebResDialog
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.gecko.火狐桥接
import cn.obsavan.theme.fragment.FpHostFragment
import cn.nr19.u.view.list.f.FListView
import functions.Action
import org.mozilla.geckoview.GeckoRuntime

/**
 * Routes invoke() to one fixed callback chosen by kind. target must have the type that kind's
 * branch casts to, or the cast throws ClassCastException. Every kind other than 14 to 24 falls to
 * the else branch.
 */
public class b_2(val target: Any, val kind: Int) : Action<Any?> {
    override fun invoke(): Any? {
        when (this.kind) {
            14 -> return reloadSearchEngines()
            15 -> return reloadExtensionList()
            16 -> return notifyListChanged()
            17 -> return systemFunctionValue()
            18 -> return mkvValue()
            19 -> return bindSelectedNavItem()
            20 -> return dismissDialog()
            21 -> {
                (this.target as WebResDialog).listView = ListView(
                    this.target.ctx,
                    null as AttributeSet?
                )
                // The adapter exists only after setupGrid, so the item callback can be
                // wired only after this call, and only when nAdapter is non-null.
                this.target.listView.setupGrid(R.layout.widget_lanjiejilu_item)
                val adapter = this.target.listView.nAdapter
                if (adapter != null) {
                    adapter.setOnItemChildClickListener(CallbackDispatcher(this.target, 22))
                }
                this.target.setView(this.target.listView)
                // The dialog gets its view and title first; the list data is then loaded on App's
                // secondary thread through ActionLambda kind 16.
                val companion = App.Companion
                this.target.setTitle(companion.getString2(R.string.拦截记录))
                companion.runOnSecondaryThread(ActionLambda(this.target, 16))
                return Unit
            }

            22 -> {
                (this.target as WebScriptPutState).state = 3
                return Unit
            }
            23 -> return 火狐桥接.安装扩展(this.target as GeckoRuntime)
            24 -> {
                (this.target as FpHostFragment).onPageChanged(this.target.currentPage)
                return Unit
            }

            else -> return HomePage.loadHomeItems(this.target as HomePage)
        }
    }

    private fun notifyListChanged() {
        (target as FListView).adapter?.notifyDataSetChanged()
    }

    private fun mkvValue(): Any? {
        return (target as MKV).eonPaserStopListener().invoke()
    }

    private fun systemFunctionValue(): Any? {
        return (target as PopupManager.DismissableDialog).dismiss()
    }

    private fun bindSelectedNavItem() {
        (target as NavView).vsFrame.getChildAt(target.curSelPosition)
        // curSelPosition must be a valid index into items, or this access throws.
        val bItem = target.items[target.curSelPosition]

        val typeValue = bItem.get("类型" as Any)
        // A missing "类型" entry becomes "", so neither branch matches and nothing is bound.
        val type = JianEval.toStr(typeValue ?: "")
        // Only "搜索框" and "按钮" are bound; any other type leaves the selected child unchanged.
        if (type == "搜索框") {
            target.bindSearchView(target.curSelPosition, bItem)
        } else if (type == "按钮") {
            target.bindDataView(target.curSelPosition, bItem)
        }
    }

    /**
     * dismiss() runs before the optional dismissListener callback, so the callback sees the dialog
     * already dismissed.
     */
    private fun dismissDialog() {
        (target as FvDiaMg).dismiss()
        target.dismissListener?.invoke()
    }

    private fun reloadSearchEngines() {
        (target as SearchTipsPage).listAEngine.reloadExtensions()
        // An empty engine list leaves selectedEngineId at its previous value; otherwise the first
        // reloaded item becomes selected.
        if (target.listAEngine.mLv.list.size > 0) {
            target.selectedEngineId =
                (target.listAEngine.mLv.list[0] as ListItem).id
        }
    }

    private fun reloadExtensionList() {
        (target as ExtensionListLayout).reloadExtensions()
    }
}
