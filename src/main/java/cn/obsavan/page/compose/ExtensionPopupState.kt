/*
 * Holds the state of one extension popup dialog backed by a GeckoView session and drives its two
 * transitions: 唤停 starts loading url into the session, and 关闭 releases the dialog, view and
 * session and resets the 火狐扩展动作 hand-off state. 原生状态, 当前提示 and 背景色 are Compose state; the rest are
 * plain vars.
 */
package cn.obsavan.page.compose

import android.graphics.Color
import androidx.activity.ComponentDialog
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cn.obsavan.gecko.火狐合成锁
import cn.obsavan.gecko.火狐扩展动作
import cn.obsavan.page.web.gecko.GeckoWebKt
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoView

class ExtensionPopupState {
    var 对话框: ComponentDialog? = null
    var 会话: GeckoSession? = null
    var 视图: GeckoView? = null
    var 页面: GeckoWebKt? = null
    var 父会话: GeckoSession? = null
    var 显示中 = false
    var 拦截新开 = false
    var 原生状态 by mutableStateOf<LoadState>(LoadState.LoadingState)
    /** 弹窗地址，交给扩展解析后加载。 */
    var url = ""
    var 当前地址 = ""
    val 当前提示: MutableState<Any?> = mutableStateOf(null)
    /** 弹窗背景色：由 `mbrowser-popup-bg:` 伪地址更新，初始为白色。 */
    val 背景色 = mutableIntStateOf(Color.WHITE)

    /**
     * Returns at once when nothing is showing and no dialog is held, so repeated calls do nothing.
     * Each release call is wrapped in runCatching so one failure does not stop the later steps.
     * The view releases its session before that session is deactivated and closed.
     */
    fun 关闭(闭嘴: Boolean) {
        if (!显示中 && 对话框 == null) return
        显示中 = false
        火狐扩展动作.弹出已交接 = null
        // 解除父页锁定，并清空待弹出的目标。
        火狐扩展动作.解除父页锁定()
        火狐扩展动作.准备弹出(null)
        runCatching { 视图?.releaseSession() }
        视图 = null
        val session = 会话
        会话 = null
        runCatching { session?.setActive(false) }
        runCatching { session?.close() }
        页面?.let { holder ->
            页面 = null
            火狐合成锁.申请(holder, "extPopupClose")
        }
        if (!闭嘴) {
            // Removing the dismiss listener first keeps dismiss() from invoking it.
            runCatching { 对话框?.setOnDismissListener(null) }
            runCatching { 对话框?.dismiss() }
        }
        // 无论是否主动关闭对话框，都要丢掉引用。
        对话框 = null
    }

    companion object {
        /**
         * Flattens depth-first into out: separators are skipped, a choice with non-empty items is
         * recursed into as a group, and only enabled leaves are appended, in order. A null array
         * adds nothing. Leaf id and label must be non-null, or !! throws.
         */
        @JvmStatic
        fun 收集(out: ArrayList<SelectableItem>, nodes: Array<GeckoSession.PromptDelegate.ChoicePrompt.Choice>?) {
            nodes?.forEach { choice ->
                when {
                    choice.separator -> Unit
                    !choice.items.isNullOrEmpty() -> 收集(out, choice.items)
                    !choice.disabled -> out += SelectableItem(choice.id!!, choice.label!!, choice.selected)
                }
            }
        }

        @JvmStatic
        fun ExtensionPopupState.唤停() {
            // Proceeds only while showing, outside 拦截新开 mode and in a state other than
            // NoDialogState or IdleState. Without a session the state falls to NoDialogState.
            if (!显示中 || 拦截新开 || 原生状态 is LoadState.NoDialogState || 原生状态 is LoadState.IdleState) return
            原生状态 = LoadState.LoadingState
            val session = 会话 ?: run { 原生状态 = LoadState.NoDialogState; return }
            // 已有父会话则设为活动标签，否则确保父页就绪并记下。
            val parent = 父会话
            if (parent != null) {
                火狐扩展动作.设为活动标签(parent, true)
            } else {
                火狐扩展动作.确保父页就绪()?.let { 父会话 = it }
            }
            // 先标记为扩展弹窗会话，再解析弹窗地址。
            火狐扩展动作.标记扩展弹窗会话(session)
            // The resolved address is loaded through a GeckoViewFactory built for this state and
            // session.
            火狐扩展动作.解析Popup地址(url) { GeckoViewFactory(this, session, 0).invoke(it) }
        }
    }
}
