/*
 * Runs one of many unrelated actions behind a single callback interface. Each instance holds two
 * untyped captured values and a kind number, and invoke casts first, second and the argument to
 * the types that kind expects before acting. Callers must build each instance with values matching
 * its kind's casts. Kinds 7, 13, 16 and 22 return their delegate's result, and every other path
 * returns Unit.
 */
package app.ui

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.camera2.impl.x
import androidx.fragment.app.DialogFragment
import cn.obsavan.extend.studio.mk._theme.nav.AnimEndListener
import functions.ValueCallback2
import cn.wellalix.page.web.DismissHandler
import cn.wellalix.page.web.MVueClient
import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetCallbackAdapter
import cn.obsavan.apps.luyou.net.NetWebView
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.utils.DialogUtils
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.extend.jian.SystemFunction
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.mk._theme.menu.MenuThemePanel
import cn.obsavan.gecko.CallbackAdapter
import cn.obsavan.gecko.mediaRequestOutcome
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.HomePage
import app.fragment.ButtonDialogFragment
import cn.obsavan.page.extend.DebugCodePage
import cn.obsavan.page.extend.ImageManageView
import cn.obsavan.page.extend.PageInfoView
import cn.obsavan.theme.mfp.nav.MfpNavView
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.Node
import cn.nr19.u.view.list.list_ed.EdListView
import app.task.DispatchLambda
import app.editor.FileHost.FileData
import app.action2.DialogHolder
import app.editor.condition.NodeSwipeView
import kotlin.jvm.internal.Ref
import org.mozilla.geckoview.GeckoSession
import app.lambda.RecordData
import app.fragment2.BaseTabFragment
import app.files.CommonUtils
import app.renroto.JianEval
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.ExtendDialogAction
import cn.nr19.jian.`object`.JianLei2
import cn.obsavan.page.extend.ParseLogView

/**
 * The kind number picks the branch inside invoke. Any kind without its own branch falls through to
 * the last one, which treats the values as a function node and its data view.
 */
class SwitchCallback(
    val first: Any?,
    val second: Any?,
    val kind: Int
) : ValueCallback2<Any?, Any> {
    /**
     * Each branch names its casts data, f and it, so within a branch those names mean first,
     * second and p0.
     */
    override fun invoke(p0: Any?): Any {
        when (kind) {
            0 -> {
                val data = first as Bookmark
                val f = second as BottomMenuFragment
                val it = p0 as Int
                // Only the first menu choice, index 0, acts. The follow-up action runs through
                // App.runOnNormalThread rather than directly in this call.
                if (it == 0){
                    App.runOnNormalThread { MultiLambda(data, f, 0).invoke(null) }
                }

            }
            // Kinds 1 to 5 and 26 were camera, Compose and lifecycle library lambdas calling members
            // no release has; they are mended out.
            6 -> {
                val data = first as ValueCallback2<Boolean, Unit>
                val f = second as View
                val it = p0 as AppCompatActivity
                // The result callback is stored before any view changes, so the final call through
                // DialogHolder.onResult reaches it.
                DialogHolder.onResult = data

                //切换横屏
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                //全屏+隐藏底部虚拟按键
                it.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // A view can have only one parent, so it is detached before being added to the
                // decor view. If the parent is not a ViewGroup, the branch returns Unit at once,
                // with the orientation and fullscreen flags already applied and onResult never
                // called.
                if (f.parent != null) {
                    if (f.parent !is ViewGroup) return Unit
                    (f.parent as ViewGroup).removeView(f)
                }
                DialogHolder.view = f
                f.setBackgroundColor(Color.BLACK)

                (it.window.decorView as FrameLayout).apply {
                    setBackgroundColor(Color.BLACK)
                    addView(f)
                }

                // The callback receives true only after the view is attached.
                DialogHolder.onResult?.invoke(true)
            }
            7 -> {
                val data = first as WebView
                val f = second as HttpAuthHandler
                val it = p0 as AppCompatActivity
                return MVueClient.showAuthDialog(data, f, it)
            }
            8 -> {
                val data = first as RecordData
                val f = second as NetCallback
                val it = p0 as AppCompatActivity

                // The network callback is wrapped in an adapter of kind 0, and the NetWebView is
                // created inside the given activity.
                val w = NetWebView(it, NetCallbackAdapter(f, 0))
                // If the record has no User-Agent entry, ua is null and is assigned to the
                // settings as-is.
                val ua: String? = data.identityIndex["User-Agent"]

                w.webView.apply {
                    settings.userAgentString = ua
                }
                // The record's label is used as the address to load.
                w.webView.loadUrl(data.label)
            }
            9 -> {
                val data = first as String
                val f = second as ImageManageView
                val it = p0 as BaseTabFragment

                // Nothing happens when the tab fragment has no current fragment.
                it.currentFragment?.apply {
                    requestPageContent(data,"images") { x(f, 15).invoke(it) }
                }
            }
            10 -> {
                val data = first as ValueCallback2<Any?, Any?>
                val f = second as SwitchConsumer
                val it = p0 as MutableList<ListItem>

                // The consumer and the list are bundled into a DispatchLambda of kind 17, and that
                // object is passed on rather than the list itself.
                data.invoke(DispatchLambda(f,it,17))
            }
            11 -> {
                val data = first as ValueCallback2<Any?, Any?>
                val f = second as ArrayList<*>
                val it = p0 as Int

                // p0 must be a valid index into the captured list; the chosen element is forwarded
                // unchanged.
                data.invoke(f[it])
            }
            12 -> {
                val data = first as String
                val f = second as SwitchCallable
                val it = p0 as String

                // Only the second entry is trimmed. For example, a first entry of "abc" and a
                // second entry of "abc " match, and the password is saved.
                if (data != it.trim()){
                    App.toastRes(R.string.两次密码不一致)
                }else{
                    PrivateSpace.savePassword(data)
                    App.toastRes(R.string.完成)
                    // The completion callback runs only after the password is saved and the toast
                    // is shown.
                    f.invoke()
                }
            }
            13 -> {
                val data = first as J2Node
                val f = second as JianLeiApi
                val it = p0 as String
                // The node, the API object and the string are combined into a JianLei2 context,
                // and whatever JianEval.runBlock returns is passed back to the caller.
                return JianEval.runBlock(data, JianLei2(f, data, it))
            }
            14 -> {
                val data = first as MenuThemePanel
                val f = second as EONNode
                val it = p0 as EON

                // The EON argument is not used; only the captured node's attributes are applied to
                // the panel's data view.
                data.dataView.applyAttrs(f)
            }
            15 -> {
                val data = first as Ref.IntRef
                val f = second as List<DialogUtils.ExtItem>
                val it = p0 as AppCompatActivity

                // Picks the toast from the success count in the IntRef and the list size. For
                // example, 0 gives the failure message, 1 of 1 names the extension, 3 of 3 gives a
                // count, and 2 of 3 shows "2/3".
                if (data.element == 0){
                    App.toast("扩展更新失败")
                }else{
                    if (data.element == f.size && f.size == 1){
                        App.toast("「${f[0].name}」已更新")
                    }else if (data.element == f.size){
                        App.toast("已更新 ${data.element} 个扩展")
                    }else{
                        App.toast("已更新 ${data.element}/${f.size} 个扩展")
                    }
                }
            }
            16 -> {
                val data = first as GeckoSession.PermissionDelegate.MediaCallback
                val f = second as Array<GeckoSession.PermissionDelegate.MediaSource>
                val it = p0 as Int
                // The permission callback, the media sources and the integer are handed to
                // mediaRequestOutcome, and its result is returned.
                return mediaRequestOutcome(data, f, it)
            }
            17 -> {
                val data = first as ParseLogView
                val f = second as DebugCodePage
                val it = p0 as DialogFragment


                // The editor's current code is parsed and logged first. Then a dismiss handler of
                // kind 1 is attached, but only if the fragment already has a dialog.
                data.parseAndLog(f.codeEditor.getCodeStr())
                it.dialog?.setOnDismissListener(DismissHandler(data, it, 1))
            }
            18 -> {
                val data = first as String
                val f = second as PageInfoView
                val it  = p0 as BaseTabFragment

                // Requests the page's cookie content for the given key. The address row below is
                // added directly, and only when the current page found for that key is a WebPage.
                it.currentFragment?.requestPageContent(data,"cookie") { x(f, 25).invoke(it) }

                it.currentFragment?.apply {
                    val page = findPage(data)
                    if (page != null && page is WebPage){
                        val u = page.getUrl()
                        f.lv.addItem(ListItem("地址",u))
                    }
                }
            }
            19 -> {
                val data = first as Ref.LongRef
                val f = second as ValueCallback2<Any?, Any?>
                val it = p0 as Long

                // The running total grows by p0, but f receives only the increment. For example, a
                // total of 100 and p0 = 20 leave 120 in the ref while f gets 20.
                data.element += it
                f.invoke(it)
            }
            20 -> {
                val data = first as EdListView
                val f = second as Ref.IntRef
                val it = p0 as AppCompatActivity

                // Only the row at the index held in the IntRef is refreshed.
                data.adapter?.notifyItemChanged(f.element)
            }
            21 -> {
                val data = first as ArrayList<MfpNavView.IntHolder>
                val f = second as MfpNavView
                val it = p0 as BaseTabFragment

                // Walks the holder list by index, so mButtonList must have at least as many
                // buttons. Slot k uses config f1 to f3 for k = 0 to 2, and f4 for every later
                // slot.
                for (k in 0 until data.size){
                    val local = f.mButtonList[k]
                    val configK = when(k){
                        0 -> f.nConfigs!!.f1
                        1 -> f.nConfigs!!.f2
                        2 -> f.nConfigs!!.f3
                        else -> f.nConfigs!!.f4
                    }
                    val value = data[k].value
                    // When the tab fragment is not ready, the slot is skipped before any button
                    // state changes.
                    if (!it.ready) continue
                    // The long-press setting is written before the branches, so it updates even on
                    // paths that later continue.
                    local.longType = configK
                    // Value 1 is the window-count button. Its layout is inflated only when the
                    // current view is not already a FrameLayout.
                    if (value == 1){
                        // 窗口式
                        local.type = value
                        local.eventItem = null
                        if (local.btnView !is FrameLayout){
                            local.removeAllViews()
                            local.btnView = View.inflate(it.ctx,R.layout.mfp_nav_btn_window,null)
                            local.addView(local.btnView)
                        }


                        val icon = local.btnView!!.findViewById<ImageView>(R.id.icon)
                        val name = local.btnView!!.findViewById<TextView>(R.id.name)

                        // The label is touched only when the tab count changed. It pops to double
                        // size and animates back over 200 ms only when the count grew, for example
                        // from 2 to 3. Counts above 9 switch to the second icon.
                        if (name.text.toString() != it.tabCount.toString()){
                            val before = name.text.toString().toInt()
                            name.text = it.tabCount.toString()
                            if (before < it.tabCount){
                                name.scaleX = 2f
                                name.scaleY = 2f
                                name.animate().scaleX(1f).scaleY(1f).setDuration(200).setListener(
                                    AnimEndListener()
                                ).start()
                            }
                            if (it.tabCount > 9){
                                icon.setImageResource(R.mipmap.chuangkou2)
                            }else{
                                icon.setImageResource(R.mipmap.chuangkou)
                            }
                        } else continue
                    }else if (value != local.type || local.eventItem != null){
                        local.type = value
                        local.eventItem = null
                        if (local.btnView !is ImageView){
                            local.removeAllViews()
                            local.btnView = ImageView(local.context)
                            local.addView(local.btnView)
                            val lp = local.btnView!!.layoutParams as FrameLayout.LayoutParams
                            lp.width = CommonUtils.dpToPx(19);lp.height = CommonUtils.dpToPx(19);lp.gravity = Gravity.CENTER
                            local.btnView!!.layoutParams = lp
                        }
                        (local.btnView as ImageView).setImageResource(MenuRegistry.getImgIdForId(value))
                    } else continue

                    // The tint is reapplied only after a change, and a color of 0 means none is
                    // set.
                    if (local.textColorInt != 0){
                        local.setTint(local.textColorInt)
                    }
                }
            }
            22 -> {
                val data = first as ExtendStudio
                val f = second as FileData
                val it = p0 as String
                return data.showParseErrorDialog(f, it)
            }
            23 -> {
                val data = first as ArrayList<*>
                val f = second as HomePage
                val it = p0 as Int
                // Adds the picked built-in entry as a new home item, as HomePage's add menu does.
                val item = data[it] as ListItem
                // The new row comes from HomeItemSql().add() and is filled in before the dialog
                // opens. The name takes the item's first two characters, so names must have at
                // least two.
                val hi = HomeItemSql().add()
                hi.name = item.name.substring(0, 2)
                hi.url = item.msg
                // The image field gets "t:", the name's first character and a random color
                // appended to its existing value.
                hi.img = hi.img + "t:" + hi.name.substring(0, 1) + CommonUtils.randomColor()
                // The dialog's callback refreshes the home page through upData.
                App.withActivity(ExtendDialogAction(App.getString2(R.string.添加项目), hi, { f.upData() }))
            }
            24 -> {
                val data = first as ValueCallback2<Any?, Any?>?
                val f = second as ValueCallback2<Any?, Any?>
                val it = p0

                // The first callback may be null and is then skipped, while the second always runs
                // after it with the same value.
                data?.invoke(it)
                f.invoke(it)
            }
            25 -> {
                val data = first as Function1<Any?, Any?>
                val f = second as CallbackAdapter
                val it = p0 as okhttp3.OkHttpClient.Builder

                // Both handlers receive the same OkHttp builder, the captured function first and
                // the adapter second.
                data.invoke(it)
                f.invoke(it)

            }
            27 -> {
                val data = first as JianERView
                val f = second as NodeSwipeView
                val it = p0 as Int

                // Only choice 0 removes the swipe view from the editor and then notifies its
                // parent.
                if (it == 0){
                    data.apply {
                        removeView(f)
                        notifyParent()
                    }
                }
            }
            28 -> {
                val data = first as NodeSwipeView
                val f = second as ValueCallback2<Any?, Any?>
                val it = p0 as Node

                // The update flag is set before the node is forwarded as a one-element list.
                data.data4UiIsUpdata = true
                f.invoke(arrayListOf(it))
            }
            else -> {
                val data = first as NFunNode
                val f = second as JianNodeDataView
                val it = p0 as String

                // Any kind without its own branch arrives here: the function node is renamed to p0
                // and the data view schedules a refresh.
                data.name = it
                f.scheduleUpdate()
            }
        }
        // Every branch without its own return ends here with Unit.
        return Unit
    }
}
