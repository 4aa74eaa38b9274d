package app.lambda

import android.content.ContentValues

import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedDispatcher
import androidx.camera.camera2.adapter.SessionConfigAdapter
import androidx.camera.camera2.adapter.ZslControlImpl
import androidx.camera.camera2.adapter.g
import androidx.camera.camera2.impl.UseCaseCameraImpl
import androidx.camera.camera2.impl.x
import androidx.camera.camera2.internal.HighSpeedResolver
import androidx.camera.camera2.pipe.core.Threads
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.text.style.TextForegroundStyle
import androidx.window.SafeWindowExtensionsProvider
import androidx.window.layout.SafeWindowLayoutComponentProvider

import action.DeferredAction

import functions.Action
import functions.ValueCallback2

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.gecko.u706bu72d0u6269u5c55u52a8u4f5c
import cn.obsavan.page.QmPage
import cn.obsavan.page.compose.KernelSelectDialog
import cn.obsavan.page.compose.LoadState
import cn.obsavan.page.idia.WebResDialog
import cn.nr19.jian_view.view.FloatBtn
import cn.nr19.jian_view.view.JianScrollView

import io.ktor.http.Url

import mime.MimeType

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
     * Each branch casts target to the type that the branch expects, so a type/target mismatch
     * throws ClassCastException. Any type not listed falls into the last branch, which requires an
     * EvrAttrSetupView.
     */
    override fun invoke(): Any? {
        return when (type) {
            0 -> WpDataItem.initValue(target as WpDataItem)
            1 -> OnBackPressedDispatcher.a(target as OnBackPressedDispatcher)
            2 -> SessionConfigAdapter.e(target as SessionConfigAdapter)
            3 -> ZslControlImpl.d(target as ZslControlImpl)
            4 -> UseCaseCameraImpl.b(target as UseCaseCameraImpl)
            5 -> Threads.b(target as Action<*>)
            6 -> PagerState.a(target as PagerState)
            7 -> SafeWindowLayoutComponentProvider.a(target as SafeWindowLayoutComponentProvider)
            8 -> FloatBtn.repaintAction(target as FloatBtn)
            9 -> JianScrollView.setVertical(target as JianScrollView)
            10 -> {
                val store = target as AdRuleStore
                // The store is not handled here. It is wrapped with tag 10 and run later through
                // App.withActivity, so the work waits for an activity.
                App.withActivity(x(store, 10))
                Unit
            }
            11 -> MVueChromeClient.applyHeadColor(target as MVueChromeClient)
            12 -> {
                (target as g).invoke(1)
                Unit
            }
            13 -> {
                val controller = target as cn.obsavan.page.compose.PopupController
                // interceptLoads is always set, even when the state change below does not happen.
                controller.interceptLoads = true
                // Only an active controller that is still loading moves to OpenedState. Any other
                // state is left alone.
                if (controller.active && controller.uiState is LoadState.LoadingState) {
                    controller.state.value = LoadState.OpenedState
                }
                // With no parentSession, no tab is made active.
                controller.parentSession?.let {
                    u706bu72d0u6269u5c55u52a8u4f5c.设为活动标签(it, true)
                }
                Unit
            }
            // The kernel check starts only after dismiss has returned.
            14 -> (target as ComponentDialog)
                .dismiss()
                .also { KernelSelectDialog.startKernelCheck() }
            15 -> {
                (target as ValueCallback2<Boolean, *>).invoke(true)
                Unit
            }
            16 -> {
                val dialog = target as WebResDialog
                dialog.resItems
                    .forEach { r ->
                        val item = ListItem()
                        // Results without adReg are skipped and never reach the list.
                        val reg = r.adReg ?: return@forEach
                        item.obj = reg
                        // An f of 0 marks a custom rule. Any other value is a row id whose name
                        // becomes the label. If that row no longer exists, the result is dropped.
                        if (reg.f == 0) {
                            item.name = "<font color=\"#008500\">自定义规则</font>  "
                        } else {
                            val sql = LitePal.find(cn.obsavan.apps.sql.AdSql::class.java, reg.f.toLong())
                                ?: return@forEach
                            item.name = "<font color=\"#008500\">${sql.name}</font>  "
                        }
                        // For example, reg.a "x" gives "<label>   x", with two spaces from the
                        // label and one added here.
                        item.name += " " + reg.a
                        // An empty url means an element-hiding rule. Otherwise the url is shown
                        // struck through.
                        if(r.url != "")
                            item.msg = "<del>${r.url}</del>"
                        else
                            item.msg = "页面元素屏蔽"
                        dialog.listView.addItem(item)
                    }
                // The list is refreshed once, after every item has been added.
                dialog.listView.re()
                Unit
            }
            17 -> {
                (target as DeferredAction).perform()
                Unit
            }
            18 -> {
                (target as cn.obsavan.ativitity.BookmarkEditorActivity).apply {
                    // 按列表顺序写回每个书签的 position
                    var i = 0
                    // Positions start at 0 in on-screen order, so the third item stores position
                    // 2. Each item.id must be the Bookmark row id.
                    listView.list.forEach { item ->
                        val values = ContentValues()
                        values.put("position", i)
                        LitePal.update(cn.obsavan.apps.sql.Bookmark::class.java, values, item.id.toLong())
                        i++
                    }
                }
                Unit
            }
            19 -> QmPage.refreshMkLayout(target as QmPage)
            20 -> SafeWindowExtensionsProvider.a(target as SafeWindowExtensionsProvider)
            21 -> {
                val f = target as io.ktor.http.content.f
                val headers = f.b
                val k = "Content-Type"
                // With no Content-Type header the result is null and nothing is parsed.
                val mediaType = headers.get(k)
                if (mediaType != null) {
                    MimeType.parse(mediaType)
                } else {
                    null
                }
            }
            22 -> kotlin.jvm.internal.b_2.a(target as Array<Any>)
            23 -> HighSpeedResolver.a(target as HighSpeedResolver)
            24 -> Url.a(target as Url)
            25 -> TextForegroundStyle.a(target as TextForegroundStyle)
            26 -> VideoPlayerView.restorePlayerFrame(target as VideoPlayerView)
            else -> {
                (target as EvrAttrSetupView).listener.up()
                Unit
            }
        }
    }
}
