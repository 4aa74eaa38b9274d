/*
 * Puts a ComposeView that fills this LocalVueFrame inside it and exposes two Compose state
 * holders, so host-side calls can make the composed content redraw. requestRecompose bumps a
 * counter, while setIsDialog first runs the base behaviour, then mirrors the flag into Compose
 * state, resizes the child view and, in dialog mode, makes a reflective call once the kernel
 * classes are ready.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import cn.obsavan.gecko.火狐扩展动作
import cn.obsavan.gecko.火狐类注入器
import cn.obsavan.page.local.LocalVueFrame

class ComposeDialogHost(context: Context) : LocalVueFrame(context, null) {
    // 触发子树重组的简单计数，递增即可让宿主 Compose 重新 composing
    val recomposeTick: MutableIntState = mutableIntStateOf(0)
    // 本地 dialog 标志（setIsDialog 同时回写此处，让 compose 状态变化触发重组）
    val dialogFlag: MutableState<Boolean> = mutableStateOf(false)

    init {
        val cv = ComposeView(context).apply {
            // The composition is disposed whenever the view leaves its window, so a later reattach
            // composes from scratch.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow,
            )
        }
        cv.addOnAttachStateChangeListener(ComposeAttachListener(cv, this))
        addView(cv, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
    }

    /**
     * Any composable that reads recomposeTick is invalidated by this change.
     */
    override fun requestRecompose() { recomposeTick.intValue++ }

    /** 对话框模式下内层 ComposeView 的最小高度为屏幕高度的 64%。 */
    override fun setIsDialog(v: Boolean) {
        super.setIsDialog(v)
        // 同步修改本地 Compose 状态
        dialogFlag.value = v
        // 第一个子 View 是承载 ComposeView（容器的唯一子项）；按新值重新设置 minHeight
        val host = getChildAt(0)
        // For example, a 2400 px tall screen gives 1536 px; leaving dialog mode resets the minimum
        // to 0.
        host?.minimumHeight = if (v) (resources.displayMetrics.heightPixels * 0.64f).toInt() else 0
        if (v && 火狐类注入器.内核类已就绪()) {
            // 通过反射调用锁定当前父页，失败时忽略
            runCatching {
                // The singleton is fetched through its static INSTANCE field, and the method is
                // found by name; runCatching swallows lookup and invoke errors.
                val instance = 火狐扩展动作::class.java.getField("INSTANCE").get(null)
                火狐扩展动作::class.java
                    .getMethod("\u9501\u5b9a\u5f53\u524d\u7236\u9875")
                    .invoke(instance)
            }
        }
    }
}
