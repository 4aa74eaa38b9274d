/*
 * Arbitrates which registered GeckoWebKt holds the display compositor. Views register and
 * unregister themselves. 申请 detaches every other open view still occupying the display before
 * attaching the requester, and 释放 detaches a view and clears the holder when it matches. Views and
 * the holder are weakly referenced, and every mutation locks on the object itself.
 */
package cn.obsavan.gecko

import android.graphics.Rect
import android.view.View
import cn.obsavan.page.web.gecko.GeckoWebKt
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap

/**
 * Gecko Surface 合成锁：同一时刻只允许一个视图向 Display 上屏。
 */
object 火狐合成锁 {
    /** 当前持有合成器的视图（弱引用）。 */
    @Volatile
    private var holder: WeakReference<GeckoWebKt>? = null

    /** 已登记的视图（弱引用集合）。 */
    private val allViews: MutableSet<GeckoWebKt> = Collections.newSetFromMap(WeakHashMap())

    fun 登记(view: GeckoWebKt) {
        synchronized(this) { allViews.add(view) }
    }

    fun 注销(view: GeckoWebKt) {
        synchronized(this) {
            allViews.remove(view)
            if (holder?.get() === view) holder = null
        }
    }

    /**
     * A view qualifies only when it is open, attached, window-visible and showing at least a 32×32
     * on-screen area; for example, a 100×20 visible strip is rejected.
     */
    fun 视图可上屏(view: GeckoWebKt): Boolean {
        if (view.已关闭) return false
        if (!view.isAttachedToWindow || view.windowVisibility != View.VISIBLE) return false
        val r = Rect()
        if (!view.getGlobalVisibleRect(r)) return false
        return r.width() >= 32 && r.height() >= 32
    }

    /** 请求上屏：先卸下其他仍占用 Display 的视图，再挂上合成器。 */
    @Synchronized
    fun 申请(view: GeckoWebKt, reason: String) {
        if (view.已关闭) return
        if (!视图可上屏(view)) return
        // Iterates over a copy, since the weak set may drop entries or change while 卸下合成器 runs.
        for (other in allViews.toList()) {
            if (other !== view && !other.已关闭 && other.仍占用Display()) {
                other.卸下合成器("yieldAll:$reason")
            }
        }
        holder = WeakReference(view)
        view.挂上合成器(reason)
    }

    /** 释放 Display 占用，并清除持有记录。 */
    @Synchronized
    fun 释放(view: GeckoWebKt, reason: String) {
        // Reasons starting with extPopup or 后台播放 pass true as the second argument to 卸下合成器.
        view.卸下合成器(reason, reason.startsWith("extPopup") || reason.startsWith("后台播放"))
        // The holder is cleared only when it is this view, so releasing a non-holder leaves the
        // current holder intact.
        if (holder?.get() === view) holder = null
    }
}
