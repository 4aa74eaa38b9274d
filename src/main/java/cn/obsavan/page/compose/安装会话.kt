/*
 * Shows an install prompt as a bottom-sheet dialog hosting a ComposeView, and tracks the user's
 * yes/no reply to it. 显示 opens the dialog and stores the reply callback, and the content buttons,
 * cancel and stray dismissals all lead into 用户确认. 用户确认 answers 待回复 once, guarded by 已回复, and then
 * either moves the sheet to 安装中 or calls 关闭. 关闭 is the shared teardown: it answers false if no
 * reply was sent, detaches the dismiss listener before dismissing, and runs 成功后 unless 由系统 is set.
 */
package cn.obsavan.page.compose

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cn.obsavan.apps.utils.clipRounded

internal class 安装会话 {
        /**
         * Set by 显示 and cleared by 关闭 or a dismissal; the dismiss listener reads it to decide
         * whether a cancel reply is still owed.
         */
        var 还在 = false

        /**
         * Once set, 用户确认 can no longer answer 待回复 and can only close the sheet; only 进入确认 clears
         * it again.
         */
        private var 已回复 = false
        var 待回复: ((Boolean) -> Unit)? = null

        /** 会话由用户关闭后执行的回调。 */
        var 成功后: (() -> Unit)? = null

        /**
         * Backed by mutableStateOf, so every assignment here recomposes the sheet content built in
         * 显示; a new session starts in 读取中.
         */
        var 态: 界面态 by mutableStateOf(界面态.读取中)

        private var dialog: ComponentDialog? = null

        fun 显示(activity: AppCompatActivity, state: 界面态, 回调: ((Boolean) -> Unit)? = null) {
            态 = state
            待回复 = 回调
            还在 = true

            val d = ComponentDialog(activity)
            dialog = d

            val composeView = ComposeView(activity).apply {
                // The composition is disposed when the dialog's window drops the view, as after
                // dismiss().
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                setContent {
                    // 底部弹出 + 最高88%屏幕高度
                    val sheetHeight: Dp = (LocalConfiguration.current.screenHeightDp * 0.88f).dp
                    MaterialTheme {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = sheetHeight)
                                .clip(RoundedCornerShape(18.dp, 18.dp, 0.dp, 0.dp))
                                .background(MaterialTheme.colorScheme.surface)
                                .navigationBarsPadding()
                                .padding(horizontal = 20.dp, vertical = 10.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // drag handle
                            Box(
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(bottom = 10.dp)
                                    .width(36.dp)
                                    .height(4.dp)
                                    .clipRounded(999f)
                                    .background(MaterialTheme.colorScheme.outlineVariant)
                            )
                            // Every button routes back into this session, so content actions and
                            // dialog cancels share one reply path.
                            installContent(
                                state = 态,
                                onConfirm = { 用户确认(true) },
                                onCancel = { 用户确认(false) },
                                onClose = { 关闭() }
                            )
                        }
                    }
                }
            }

            d.setContentView(composeView)
            // An outside tap cancels the dialog, which reaches 用户确认(false) through the cancel
            // listener below.
            d.setCanceledOnTouchOutside(true)
            d.setOnCancelListener { 用户确认(false) }

            // 弹窗被关闭时若会话仍在，视为取消。
            d.setOnDismissListener {
                // 关闭 removes this listener before dismissing, so this branch runs only for
                // dismissals that bypass 关闭.
                if (还在) 用户确认(false)
                还在 = false
            }

            val win = d.window
            if (win != null) {
                // The transparent background lets the Column's rounded top corners show instead of
                // the default dialog frame.
                win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                win.setWindowAnimations(android.R.style.Animation_InputMethod)
                val params = win.attributes
                params.gravity = Gravity.BOTTOM
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.horizontalMargin = 0f
                win.attributes = params
            }

            d.show()
            d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        /**
         * The order of checks matters: an answered session only closes, and never while 安装中; a 结果
         * state just closes. Otherwise the callback is taken and cleared before it is invoked, so
         * it cannot fire twice. Example: confirming in 确认 locks the dialog, switches to 安装中 and
         * calls back with true, while confirming in any other state answers false and closes.
         */
        fun 用户确认(同意: Boolean) {
            if (已回复) {
                // 回复之后：取消时关闭会话，安装中不允许打断。
                if (!同意 && 态 !is 界面态.安装中) {
                    关闭()
                }
                return
            }
            val curStat = 态
            if (curStat is 界面态.结果) {
                关闭()
                return
            }
            when (同意) {
                true -> {
                    已回复 = true
                    val cb = 待回复
                    待回复 = null
                    if (curStat is 界面态.确认) {
                        // Cancelling is locked before the switch to 安装中, so back presses and
                        // outside taps cannot dismiss the sheet during the install.
                        dialog?.setCancelable(false)
                        dialog?.setCanceledOnTouchOutside(false)
                        
                        态 = 界面态.安装中(
                            curStat.名称,
                            curStat.版本,
                            curStat.简介,
                            curStat.权限,
                            curStat.图标
                        )
                        cb?.invoke(true)
                    } else {
                        // 异常兜底
                        if (curStat is 界面态.读取中 || curStat is 界面态.下载中) {
                            // Here a confirm outside 确认 is handled like a cancel, setting
                            // installFlag in the same states as the false branch.
                            installFlag = true
                        }
                        cb?.invoke(false)
                        关闭()
                    }
                }
                false -> {
                    已回复 = true
                    val cb = 待回复
                    待回复 = null
                    // 读取/下载阶段取消时置全局取消标记。
                    if (curStat is 界面态.读取中 || curStat is 界面态.下载中) {
                        installFlag = true
                    }
                    cb?.invoke(false)
                    关闭()
                }
            }
        }

        fun 关闭(由系统: Boolean = false) {
            // Returns early once the session is closed, so repeated calls do nothing.
            if (!还在 && dialog == null) return
            // Only user-initiated closes during 读取中 or 下载中 set installFlag.
            if (!由系统 && (态 is 界面态.读取中 || 态 is 界面态.下载中)) {
                installFlag = true
            }
            还在 = false
            if (!已回复) {
                已回复 = true
                待回复?.invoke(false)
                待回复 = null
            }
            // 先取出并清空回调
            val onSuccess = 成功后
            // 成功后 is cleared before the dismiss, so it runs at most once even if 关闭 is reached
            // again.
            成功后 = null
            // The dismiss listener is removed first, so dismiss() does not re-enter 用户确认;
            // runCatching swallows any exception from these calls.
            runCatching { dialog?.setOnDismissListener(null) }
            runCatching { dialog?.dismiss() }
            dialog = null
            if (!由系统) {
                onSuccess?.invoke()
            }
        }

        /**
         * Replaces only the icon and keeps the other fields; in other states the icon is ignored.
         */
        fun 更新图标(图标: Bitmap?) {
            val s = 态
            if (s is 界面态.确认) {
                态 = s.copy(图标 = 图标)
            }
            if (s is 界面态.安装中) {
                态 = s.copy(图标 = 图标)
            }
        }

        /**
         * Performs the same lock-and-switch as confirming in 用户确认, but sets 已回复 without calling
         * 待回复; from any other state it does nothing.
         */
        fun 确保安装中(名称: String?) {
            // 确认阶段直接进入安装中，并禁止取消以免中途打断
            val s = 态
            if (s is 界面态.确认) {
                dialog?.setCancelable(false)
                dialog?.setCanceledOnTouchOutside(false)
                已回复 = true
                态 = 界面态.安装中(
                    s.名称,
                    s.版本,
                    s.简介,
                    s.权限,
                    s.图标
                )
            }
        }

        /**
         * Starts a fresh prompt in an open session; clearing 已回复 lets 用户确认 answer the new
         * callback.
         */
        fun 进入确认(确认: 界面态.确认, 回调: (Boolean) -> Unit) {
            待回复 = 回调
            已回复 = false
            态 = 确认
        }

        /**
         * Re-enables the cancelling that 安装中 turned off, so back presses and outside taps reach
         * 用户确认, which only closes in 结果.
         */
        fun 进入结果(成功: Boolean, 标题: String, 说明: String) {
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)
            态 = 界面态.结果(成功, 标题, 说明)
        }
}
