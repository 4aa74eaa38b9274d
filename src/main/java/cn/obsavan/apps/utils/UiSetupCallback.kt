/*
 * Runs one of several UI setup routines, chosen by mode, each time it receives a value. The
 * routine casts the four stored slots (target, view, data, extra) and the argument o to the types
 * it needs. Mode 0 wires a checkable list dialog. Mode 1 builds a GeckoView session and a bottom
 * dialog for an extension popup. Modes 2 to 4 open list popups at screen coordinates. Mode 5
 * appends a play item. Any other mode adds a parsed view to a container. The caller must fill each
 * slot with the type its mode expects.
 */
package cn.obsavan.apps.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.gecko.火狐合成锁
import cn.obsavan.gecko.火狐扩展动作
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.gecko.火狐运行时
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.ChoicePromptDelegate
import cn.obsavan.page.compose.CloseRequestDelegate
import cn.obsavan.page.compose.ParentPageLoader
import cn.obsavan.page.compose.PermissionHandler
import cn.obsavan.page.compose.ExtensionPopupState
import cn.obsavan.page.compose.DismissRestorer
import cn.obsavan.page.compose.BitmapOrStringHandler
import cn.obsavan.page.compose.PopupNavigationDelegate
import cn.obsavan.page.compose.TabProgressDelegate
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.PrivateSpacePage
import cn.obsavan.page.extend.NetRuleView
import androidx.compose.runtime.Composable
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.gecko.GeckoWebKt
import cn.obsavan.toolutils.utils.DialogUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.page.local.LocalVueFrame
import functions.ValueCallback2
import app.callback.ClickActionHandler
import kotlin.jvm.internal.Ref
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSessionSettings
import app.dialog.PopupManager
import app.files.CommonUtils
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * UI 初始化回调
 */
class UiSetupCallback : ValueCallback2<Any?, Unit> {
    /**
     * Selects the branch of invoke: 0 to 5 have their own branches, and every other value uses the
     * view-adding branch.
     */
    val mode:Int
    /**
     * The slots are untyped, so a wrong type for the chosen mode fails with ClassCastException
     * only when invoke runs.
     */
    val target:Any?
    val view:Any?
    val data:Any?
    val extra:Any?
    constructor(target:Any?,view:Any?,data:Any?,extra:Any?,mode:Int){
        this.mode = mode
        this.target = target
        this.data = data
        this.view = view
        this.extra = extra
    }

    /**
     * Stores the LocalVueFrame under data and dview under view, so invoke finds the frame in data,
     * not in view.
     */
    constructor(target:Any?,view:LocalVueFrame,dview:View?,extra:Any?,mode:Int){
        this.mode = mode
        this.target = target
        this.data = view
        this.view = dview
        this.extra = extra
    }

    /**
     * The meaning of o changes with the mode: the popup dialog, an activity, or an index into a
     * list.
     */
    override fun invoke(o: Any?) {
        when(mode){
            0->{
                val listView = target as ListView
                val view = view as View
                val adp = data as ArrayList<*>
                val dismiss = extra as ValueCallback2<Any?, Any?>
                val dialog = o as PopupManager.DismissableDialog
                // Replaces the adapter's check listener and item click. A tap on any row toggles
                // that row's check box, and the safe call skips rows without one.
                listView.nAdapter?.onCheckedChange = MultCheckChangeListener(listView)
                listView.nAdapter?.setOnItemClickListener { _, v, _ -> v.findViewById<android.widget.CheckBox>(R.id.check)?.also { it.isChecked = !it.isChecked } }
                // btn0 gets ActionClickListener with the dialog, the adapter list and dismiss.
                // btn1 gets only DismissClickListener with the dialog.
                view.findViewById<View>(R.id.btn0).setOnClickListener(ActionClickListener(dialog,0,adp,dismiss))
                view.findViewById<View>(R.id.btn1).setOnClickListener(DismissClickListener(dialog,0))
            }
            1->{//扩展弹层 对话框
                val target = target as GeckoSession?
                val dom = view as GeckoWebKt?
                val url = data as String
                val name = extra as String
                val baseActivity = o as AppCompatActivity
                // The parent session comes from the readiness call first, then from the fallback
                // lookup, and from target only when both return null.
                var parentSession = 火狐扩展动作.确保父页就绪()
                if (parentSession == null) {
                    parentSession = 火狐扩展动作.取父浏览会话()
                }
                val session = parentSession ?: target
                火狐扩展动作.锁定当前父页()
                val anchor = 火狐扩展动作.取父页(session) ?: dom
                val prev = ParentPageLoader.current
                // A popup state left from an earlier call is closed first. The new state replaces
                // it as current at the end of this branch.
                prev?.关闭(true)
                // The state starts visible with a white background, no address or prompt, and
                // new-window interception off.
                val state = ExtensionPopupState().apply {
                    this.url = url
                    显示中 = true
                    拦截新开 = false
                    当前地址 = ""
                    当前提示.value = null
                    背景色.intValue = Color.WHITE
                }
                // The icon for url is passed to BitmapOrStringHandler in mode 1, which writes it
                // into state.
                火狐扩展管理.取图标(url) { BitmapOrStringHandler(state, 1)(it) }
                // These lines repeat the fallbacks, because session and anchor can still be null
                // here.
                state.父会话 = session ?: 火狐扩展动作.取父浏览会话()
                state.页面 = anchor ?: 火狐扩展动作.取父页(state.父会话)
                state.页面?.let { 火狐合成锁.释放(it, "extPopup") }
                state.父会话?.let { 火狐扩展动作.设为活动标签(it, true) }
                // runCatching turns a failure to get the runtime into null, so this branch shows a
                // toast instead of throwing.
                val gecko = runCatching { 火狐运行时.取得(baseActivity) }.getOrNull()
                if (gecko == null) {
                    App.toastRes(R.string.火狐内核未能加载)
                } else {
                    // The popup gets its own non-private session with a mobile user agent,
                    // separate from the parent session.
                    val session = GeckoSession(
                        GeckoSessionSettings.Builder()
                            .usePrivateMode(false)
                            .userAgentMode(GeckoSessionSettings.USER_AGENT_MODE_MOBILE)
                            .build()
                    )
                    state.会话 = session
                    火狐扩展动作.标记扩展弹窗会话(session)
                    session.open(gecko)
                    // Every delegate is bound to the same state, so closing, prompts, progress and
                    // navigation all update it. Permissions use a handler without state.
                    session.contentDelegate = CloseRequestDelegate(state)
                    session.promptDelegate = ChoicePromptDelegate(state)
                    session.progressDelegate = TabProgressDelegate(state)
                    session.permissionDelegate = PermissionHandler()
                    session.navigationDelegate = PopupNavigationDelegate(state)
                    火狐扩展动作.准备弹出(session)
                    // A reported handoff overwrites state.url with the new URI, and the second
                    // argument is ignored.
                    火狐扩展动作.弹出已交接 = { uri, _ -> state.url = uri }

                    val dialog = ComponentDialog(baseActivity)
                    state.对话框 = dialog

                    // The composition is disposed when the view detaches, so closing the dialog
                    // also tears down its Compose content.
                    val composeView = ComposeView(baseActivity).apply {
                        setViewCompositionStrategy(
                            ViewCompositionStrategy.DisposeOnDetachedFromWindow,
                        )
                        setContent(
                            DialogAction(
                                state,
                                url,
                                session,
                                name,
                            2) as @Composable () -> Unit
                        )
                    }

                    dialog.setContentView(composeView)
                    dialog.setCanceledOnTouchOutside(true)
                    // Any dismissal, including a touch outside the dialog, runs DismissRestorer on
                    // state.
                    dialog.setOnDismissListener(DismissRestorer(state))
                    // The window has a transparent background, light dimming and input-method
                    // animations, and sits full width at the bottom with content height.
                    dialog.window?.let { window ->
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        window.setDimAmount(0.32f)
                        window.setWindowAnimations(android.R.style.Animation_InputMethod)
                        window.attributes = window.attributes.also { params ->
                            params.gravity = Gravity.BOTTOM
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            params.horizontalMargin = 0f
                        }
                    }
                    dialog.show()
                    // Applies the size again after show, so the full width and content height hold
                    // once the window is attached.
                    dialog.window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                }
                // The state is recorded even when the runtime failed to load, so the next call
                // closes it first.
                ParentPageLoader.current = state
            }
            2->{//布局弹出扩展
                val extendGroups = target as List<*>
                val callback = data as NetRuleView
                val itemView = view as View
                val context = extra as Context
                val position = o as Int
                // position indexes extendGroups, and the entry must be a String.
                val extend = extendGroups[position] as String
                // The popup opens at the x of the last touch-down recorded by the result list, at
                // the item's screen y.
                val longClickX = callback.listResults.downX
                val viewY = DisplayUtils.getScreenY(itemView)

                val onSelect = androidx.camera.camera2.adapter.g(context, 9, extend, callback)
                val array = arrayOf(
                    App.getString2(R.string.复制内容),
                    App.getString2(R.string.转为源码),
                    App.getString2(R.string.新页解析)
                )
                // The three labels keep their order through the list and the vararg spread, so the
                // popup shows them in that order.
                val list = ArrayList<String>()
                array.forEach {
                    list.add(it)
                }
                DialogUtils.showListPopup(longClickX, viewY, onSelect, *list.toTypedArray())
            }
            3->{//布局弹出扩展
                val ltView = target as EdListView
                val firstItemView = view as View
                val extend = data as FvExtend
                val longClickX = extra as Float
                val baseActivity = o as AppCompatActivity
                val popupWindow = PopupManager(baseActivity)

                // The popup is 150 dp wide and 315 dp plus 4 px tall, placed at the screen
                // position of the first item.
                val popupWidth = CommonUtils.dpToPx(150)
                popupWindow.showPopup(ltView, popupWidth, CommonUtils.dpToPx(315) + 4, DisplayUtils.getScreenX(firstItemView), DisplayUtils.getScreenY(firstItemView))
                // From now on, item clicks in the list go to ExtendItemClickListener with the
                // extension, the touch x and the popup.
                ltView.nAdapter?.setOnItemClickListener(ExtendItemClickListener(ltView, extend, longClickX, popupWindow))
            }
            4->{//布局弹出扩展
                val ltView = target as EdListView
                val a4 = data as PrivateSpacePage
                val itemView = view as View
                val position = extra as ListItem
                val baseActivity = o as AppCompatActivity
                val popupWindow = PopupManager(baseActivity)
                val popupWidth = CommonUtils.dpToPx(150)
                // A 50 dp tall popup opens at the extend list's last touch-down x and the item's
                // screen y. Item clicks then go to ClickActionHandler in mode 2 with the item and
                // the page.
                popupWindow.showPopup(ltView, popupWidth, CommonUtils.dpToPx(50), a4.extendList.downX, DisplayUtils.getScreenY(itemView))
                ltView.nAdapter?.setOnItemClickListener(ClickActionHandler(popupWindow, 2, position, a4))
            }
            5 -> {
                val t = target as VideoPlayerView
                val line0 = view as String
                val line3 = data as Ref.ObjectRef<String>
                val str7 = extra as String
                (o as AppCompatActivity)
                // An item is added only while the player's play sign still equals line0. It is
                // built from line3's current element, with str7 as url and the sign as t.
                if(t.playItemSign == line0){
                    val item = ListItem(line3.element)
                    item.url = str7
                    item.t = t.playItemSign
                    t.listItemCode.addItem(item)
                }
            }
            else->{
                val jianView = target as JianView
                val setIv = view as EvrAttrSetupView
                val key = data as List<*>
                val interceptor = extra as cn.obsavan.toolutils.listview.ListView
                val tag = o as Int
                // The cast is needed for addView, and it throws if this JianView is not a
                // ViewGroup.
                jianView as ViewGroup
                // tag indexes key and the entry must be a String. A null result from
                // createJianView leads to the alert branch.
                val view1=JianViewUtils.createJianView( setIv.context,key[tag] as String)
                if(view1 != null){
                    // On success the view fills the container and gets empty attributes. It is
                    // then listed through buildViewInfo, and the setup view's listener gets up and
                    // then onReset.
                    jianView.addView(view1 as View,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                    view1.ev.attrs =EON()
                    interceptor.addItem(EvrAttrSetupView.buildViewInfo(view1))
                    setIv.listener.up()
                    setIv.listener.onReset()
                }else{
                    DialogUtils.showAlert("无法识别视图 ${key[tag]}")
                }
            }
        }
    }
}
