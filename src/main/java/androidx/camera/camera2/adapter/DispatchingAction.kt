package androidx.camera.camera2.adapter

import android.content.Context
import android.util.AttributeSet
import androidx.camera.camera2.config.UseCaseGraphContext
import androidx.camera.camera2.impl.UseCaseCameraImpl
import androidx.camera.camera2.impl.UseCaseCameraRequestControlImpl
import androidx.camera.core.CameraX
import androidx.compose.foundation.AbstractClickableNode
import androidx.compose.foundation.ScrollNode
import androidx.compose.foundation.lazy.`LazyLayoutSemanticStateKt$LazyLayoutSemanticState$1`
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.text.input.internal.TextFieldDecoratorModifierNode
import androidx.compose.foundation.text.modifiers.SelectionController
import androidx.compose.foundation.text.modifiers.TextStringSimpleNode
import androidx.compose.material.ripple.AndroidRippleNode
import androidx.lifecycle.CoroutineLiveData
import androidx.window.layout.SafeWindowLayoutComponentProvider
import app.browser.ExtensionListLayout
import app.browser.SearchPanel
import app.convert.ValueText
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
import cn.obsavan.page.web.gecko.u706bu72d0u6865u63a5
import cn.obsavan.theme.fragment.FpHostFragment
import cn.nr19.u.view.list.f.FListView
import functions.Action
import kotlinx.coroutines.a2_2
import kotlinx.coroutines.b0
import kotlinx.coroutines.c0
import kotlinx.coroutines.f0_2
import org.mozilla.geckoview.GeckoRuntime

/**
 * Routes invoke() to one fixed callback chosen by kind. target must have the type that kind's
 * branch casts to, or the cast throws ClassCastException. Every kind above 28 falls to the else
 * branch.
 */
public class DispatchingAction(val target: Any, val kind: Int) : Action<Any?> {
    override fun invoke(): Any? {
        when (this.kind) {
            0 -> return CameraInfoAdapter.c(this.target as CameraInfoAdapter)
            1 -> return SessionConfigAdapter.d(this.target as SessionConfigAdapter)
            2 -> return UseCaseGraphContext.b(this.target as UseCaseGraphContext)
            3 -> return UseCaseCameraImpl.a(this.target as UseCaseCameraImpl)
            4 -> return UseCaseCameraRequestControlImpl.b(this.target as UseCaseCameraRequestControlImpl)
            5 -> return CameraX.b(this.target as Context)
            6 -> return AbstractClickableNode.a(this.target as AbstractClickableNode)
            7 -> return ScrollNode.d(this.target as ScrollNode)
            8 -> return `LazyLayoutSemanticStateKt$LazyLayoutSemanticState$1`.a(this.target as LazyListState)
            9 -> return PagerState.c(this.target as PagerState)
            10 -> return TextFieldDecoratorModifierNode.a(this.target as TextFieldDecoratorModifierNode)
            11 -> return AndroidRippleNode.a(this.target as AndroidRippleNode)
            12 -> return CoroutineLiveData.a(this.target as CoroutineLiveData)
            13 -> return SafeWindowLayoutComponentProvider.g(this.target as SafeWindowLayoutComponentProvider)
            14 -> return reloadSearchEngines()
            15 -> return reloadExtensionList()
            16 -> return notifyListChanged()
            17 -> return systemFunctionValue()
            18 -> return mkvValue()
            19 -> return bindSelectedNavItem()
            20 -> return dismissDialog()
            21 -> {
                (this.target as WebResDialog).listView = ListView(
                    (this.target as WebResDialog).ctx,
                    null as AttributeSet?
                )
                // The adapter exists only after setupWithDefaults, so the item callback can be
                // wired only after this call, and only when nAdapter is non-null.
                ListView.setupWithDefaults(
                    (this.target as WebResDialog).listView,
                    R.layout.widget_lanjiejilu_item,
                    0,
                    6
                )
                val adapter = (this.target as WebResDialog).listView.nAdapter
                if (adapter != null) {
                    adapter.h_2 = CallbackDispatcher(this.target, 22)
                }
                (this.target as WebResDialog).setView((this.target as WebResDialog).listView)
                // The dialog gets its view and title first; the list data is then loaded on App's
                // secondary thread through ActionLambda kind 16.
                val companion = App.Companion
                (this.target as WebResDialog).setDialogTitle(companion.getString2(R.string.拦截记录))
                companion.runOnSecondaryThread(ActionLambda(this.target, 16))
                return Unit
            }

            22 -> return WebUtils.putScript(this.target as WebScriptPutState)
            23 -> return u706bu72d0u6865u63a5.ensureBuiltInQuietly(this.target as GeckoRuntime)
            24 -> {
                (this.target as FpHostFragment).refresh()
                return Unit
            }

            25 -> return SelectionController.c(this.target as SelectionController)
            26 -> return TextStringSimpleNode.b(this.target as TextStringSimpleNode)
            27 -> return HomePage.loadHomeItems(this.target as HomePage)
            28 -> {
                val client = this.target as io.ktor.client.engine.c_2
                val job = a2_2(null)
                // Each call builds a fresh context from four elements, including a new a2_2 and
                // the client's b0 value. In CoroutineContext.plus a later element replaces an
                // earlier one with the same key.
                return io.ktor.util.i_2(c0.a_2.a).plus(job).plus(client.a.value as b0)
                    .plus(f0_2("ktor-okhttp-context"))
            }

            else -> return (this.target as io.ktor.http.content.d.d_2).d()
        }
    }

    private fun notifyListChanged() {
        (target as FListView).adapter.notifyDataSetChanged()
    }

    private fun mkvValue(): Any? {
        return MKV.lazyValue(target as MKV)
    }

    private fun systemFunctionValue(): Any? {
        return SystemFunction.dismissDialogView(target as PopupManager.DismissableDialog)
    }

    private fun bindSelectedNavItem() {
        (target as NavView).vsFrame.getChildAt((target as NavView).curSelPosition)
        // curSelPosition must be a valid index into items, or this access throws.
        val bItem = (target as NavView).items[(target as NavView).curSelPosition]

        val typeValue = bItem.get("类型" as Any)
        // A missing "类型" entry becomes "", so neither branch matches and nothing is bound.
        val type = ValueText.toText(typeValue ?: "")
        // Only "搜索框" and "按钮" are bound; any other type leaves the selected child unchanged.
        if (type == "搜索框") {
            (target as NavView).bindSearchView((target as NavView).curSelPosition, bItem)
        } else if (type == "按钮") {
            (target as NavView).bindDataView((target as NavView).curSelPosition, bItem)
        }
    }

    /**
     * dismiss() runs before the optional onDismiss callback, so the callback sees the dialog
     * already dismissed.
     */
    private fun dismissDialog() {
        (target as FvDiaMg).dismiss()
        (target as FvDiaMg).onDismiss?.invoke()
    }

    private fun reloadSearchEngines() {
        (target as SearchPanel).listEngine.reloadExtensions()
        // An empty engine list leaves selectedId at its previous value; otherwise the first
        // reloaded item becomes selected.
        if ((target as SearchPanel).listEngine.mLv.list.size > 0) {
            (target as SearchPanel).selectedId =
                ((target as SearchPanel).listEngine.mLv.list[0] as ListItem).id
        }
    }

    private fun reloadExtensionList() {
        (target as ExtensionListLayout).reloadExtensions()
    }
}
