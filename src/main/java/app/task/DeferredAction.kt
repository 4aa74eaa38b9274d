/*
 * Like ActionTask, wraps one deferred call chosen by an integer kind as a no-argument function,
 * with owner and arg cast only when it is invoked. Most kinds forward to a single view setter or
 * helper and return that call's result. Kinds that do more work, such as starting playback,
 * opening a stored script item or handling a version list, return Unit. Several branches pass
 * further work to App.withActivity, which supplies the receiver for the wrapped function.
 */
package app.task

import androidx.compose.runtime.MutableState
import app.files.WebDavBookmarkSync
import app.ui.CallbackDispatcher
import app.ui.MultiActionLambda
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.jian.ActionDispatcher
import cn.obsavan.extend.studio.mk._function._bofangqi.QvBoFangQi
import cn.obsavan.factory.BackupManager
import cn.obsavan.factory.VersionFactory
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.page.HomePage
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.page.compose.ScriptLine
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianButtonView
import cn.nr19.jian_view.view.JianCardView
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianLinearLayout
import cn.nr19.jian_view.view.JianSwitchView
import cn.nr19.jian_view.view.JianTextView
import java.io.File
import studio.lantafen.CardItemView
import org.litepal.LitePal

/**
 * 按 kind 分派执行的无参回调
 */
class DeferredAction(val owner: Any?, val arg: Any?, val kind: Int) : () -> Any? {
    /**
     * Kinds 0..19 have fixed owner and arg types. Every other kind is treated as an
     * ActionDispatcher with a CardItemView.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                onLoad(owner as FunctionHost, arg as Page)
                Unit
            }
            1 ->
                (owner as JianView).setPar("可视", arg!!)
            2 ->
                (owner as JianButtonView).文本(arg as String)
            // Roles are swapped here: arg is the card and owner is the value set as 背景.
            3 ->
                (arg as JianCardView).setPar("背景", owner!!)
            4 ->
                (owner as JianEdit2View).字体颜色(arg as String)
            5 ->
                (owner as JianEditView).提示(arg as String)
            6 ->
                (owner as JianImageView).设置图片(arg as String)
            7 ->
                (owner as JianLinearLayout).添加视图(arg as JianViewObject)
            8 ->
                (owner as JianSwitchView).提示(arg as String)
            9 ->
                (owner as JianTextView).标题(arg as String)
            10 -> {
                PageViewFactory.openAction(owner as JianLeiApi, arg as String)
                Unit
            }
            11 -> {
                val player = owner as QvBoFangQi
                val sign = arg as String
                // sign 形如 "a-b"，分别解析为两个序号
                if (player.playItemSign == sign) {
                    val parseInt = Integer.parseInt(substringBefore(sign, "-"))
                    player.startPlay(parseInt, Integer.parseInt(substringAfter(sign, "-")))
                }
                Unit
            }
            12 -> {
                (owner as BackupManager).importBackup(arg as String)
                Unit
            }
            13 -> {
                val lists = owner as List<*>
                val factory = arg as VersionFactory
                // An empty list skips the activity call entirely.
                if (lists.isNotEmpty()) {
                    App.withActivity { MultiActionLambda(lists, factory, 25)(this) }
                }
                Unit
            }
            14 ->
                火狐扩展管理.从文件安装(owner as File, arg as (Any?, Any?) -> Unit)
            15 -> {
                val item = owner as ScriptLine
                (arg as MutableState<Boolean>).value = false
                // An unknown id gives null, and then nothing is opened.
                val sql = LitePal.find(WebScriptSql::class.java, item.id)
                if (sql != null) {
                    val i = ExtendUtils.toWebScriptItem(sql)
                    App.withActivity { WrappedCallbackFunction(CallbackDispatcher(i, 17), 2)(this) }
                }
                Unit
            }
            16 ->
                (owner as (Any?, Any?) -> Unit).invoke((arg as MutableState<*>).value, false)
            17 ->
                GeckoWebKt.onStringResult(owner as GeckoWebKt, arg as String)
            18 ->
                HomePage.applyLoadedHomeItems(owner as HomePage, arg as ArrayList<HomeItemSql>)
            19 -> {
                (owner as WebDavBookmarkSync).verifyConnection(arg as () -> Unit)
                Unit
            }
            else -> {
                (owner as ActionDispatcher).invoke((arg as CardItemView).eon)
                Unit
            }
        }
    }

    /**
     * Does the work of kind 0 by firing 加载开始 on the host's notifier with the page.
     */
    private fun onLoad(callback: FunctionHost, page: Page) {
        callback.notifier.dispatchEvent("加载开始", page)
    }
}
