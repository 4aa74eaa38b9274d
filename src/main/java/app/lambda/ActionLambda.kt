/*
 * Runs one no-argument action against an untyped target, with the integer type choosing which
 * action. Each branch casts target to the class that code expects, so a mismatched pair throws
 * ClassCastException. invoke returns whatever the branch's call yields, or Unit where the branch
 * ends with Unit. Codes 1 to 7, 20 to 25, codes above 26 and negative codes all reach the else
 * branch, which treats target as an EvrAttrSetupView.
 */
package app.lambda

import android.content.ContentValues
import android.widget.LinearLayout

import androidx.activity.ComponentDialog
import androidx.camera.camera2.adapter.g
import androidx.camera.camera2.impl.x

import app.task.DeferredAction

import functions.Action
import functions.ValueCallback2

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.gecko.火狐扩展动作
import cn.obsavan.page.QmPage
import cn.obsavan.extend.studio.mk.MKLayoutView
import cn.obsavan.page.compose.startKernelCheck
import cn.obsavan.page.compose.LoadState
import cn.obsavan.page.idia.WebResDialog
import cn.nr19.jian_view.view.FloatBtn
import cn.nr19.jian_view.view.JianScrollView



import org.litepal.LitePal

import ad.rule.cache.AdRuleStore

/**
 * 按 [type] 对 [target] 执行对应动作的无参回调。
 */
class ActionLambda(
    val target: Any,
    /** 要执行的动作序号 */
    val type: Int
): Action<Any?> {
    /**
     * Nothing is cached, so each call repeats the chosen action.
     */
    override fun invoke(): Any? {
        return when (type) {
            0 -> (target as WpDataItem).save()
            8 -> (target as FloatBtn).repar()
            9 -> (target as JianScrollView).root.setOrientation(LinearLayout.VERTICAL)
            10 -> {
                val store = target as AdRuleStore
                // The store is captured, and the call built from it with code 10 runs inside
                // App.withActivity, which supplies the receiver passed as the argument.
                App.withActivity { x(store, 10)(this) }
                Unit
            }
            11 -> (target as MVueChromeClient).mWeb.getHeadColor()
            12 -> {
                (target as g).invoke(1)
                Unit
            }
            13 -> {
                val controller = target as cn.obsavan.page.compose.ExtensionPopupState
                // 拦截新开 is always set, even when the state change below does not happen.
                controller.拦截新开 = true
                // The state moves to OpenedState only while the popup is showing and still in
                // LoadingState; any other state is left as it is.
                if (controller.显示中 && controller.原生状态 is LoadState.LoadingState) {
                    controller.原生状态 = LoadState.OpenedState
                }
                // With no 父会话, no tab is made active.
                controller.父会话?.let {
                    火狐扩展动作.设为活动标签(it, true)
                }
                Unit
            }
            // The dialog is dismissed first, and startKernelCheck runs afterwards through also;
            // the branch returns the result of dismiss.
            14 -> (target as ComponentDialog)
                .dismiss()
                .also { startKernelCheck() }
            15 -> {
                (target as ValueCallback2<Boolean, *>).invoke(true)
                Unit
            }
            16 -> {
                val dialog = target as WebResDialog
                dialog.resItems
                    .forEach { r ->
                        val item = ListItem()
                        // A resource without adReg gets no row at all, because the loop moves on
                        // to the next element.
                        val reg = r.adReg ?: return@forEach
                        item.obj = reg
                        // An f of 0 labels the row as a custom rule. Any other value is looked up
                        // as an AdSql row id, so f = 3 loads the AdSql with id 3. If no such row
                        // exists, the item is dropped.
                        if (reg.f == 0) {
                            item.name = "<font color=\"#008500\">自定义规则</font>  "
                        } else {
                            val sql = LitePal.find(cn.obsavan.apps.sql.AdSql::class.java, reg.f.toLong())
                                ?: return@forEach
                            item.name = "<font color=\"#008500\">${sql.name}</font>  "
                        }
                        item.name += " " + reg.a
                        // With an empty url, the message shows the page-element label in place of
                        // a struck-through address.
                        if(r.url != "")
                            item.msg = "<del>${r.url}</del>"
                        else
                            item.msg = "页面元素屏蔽"
                        dialog.listView.addItem(item)
                    }
                // The list is refreshed once, after all rows are added, even when no row was
                // added.
                dialog.listView.re()
                Unit
            }
            17 -> {
                (target as DeferredAction).invoke()
                Unit
            }
            18 -> {
                (target as cn.obsavan.ativitity.BookmarkEditorActivity).apply {
                    // 按列表顺序写回每个书签的 position
                    var i = 0
                    listView.list.forEach { item ->
                        val values = ContentValues()
                        // The counter starts at 0, so a list of three bookmarks is written back
                        // with positions 0, 1 and 2, matched by each item's id.
                        values.put("position", i)
                        LitePal.update(cn.obsavan.apps.sql.Bookmark::class.java, values, item.id.toLong())
                        i++
                    }
                }
                Unit
            }
            // Only an mroot that is an MKLayoutView is refreshed; otherwise the branch yields
            // Unit.
            19 -> (target as QmPage).let { if (it.mroot is MKLayoutView) (it.mroot as MKLayoutView).刷新视图(true) }
            // The branch returns the result of restorePlayerFrame.
            26 -> VideoPlayerView.restorePlayerFrame(target as VideoPlayerView)
            else -> {
                (target as EvrAttrSetupView).listener.up()
                Unit
            }
        }
    }
}
