/*
 * A ViewPager that decides, on every ACTION_DOWN, which horizontal drag directions it leaves to
 * its children, based on where the touch began, AppSettings.pageTouchMode and
 * canToLeft/canToRight. Unblocked drags are reported to an OnSlideListener, and the pager does not
 * intercept them. Blocked drags fall through to ViewPager's own interception. Exceptions from
 * dispatch, drawing order and measuring are swallowed. A page transformer, active only with
 * enableAnim and anim type 1, keeps the outgoing page still and lays a shadow view on it while the
 * next page slides in.
 */
package cn.obsavan.theme.app.vp

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.toolutils.utils.ComposeWidgets
import app.settings.AppSettings
import app.files.CommonUtils
import widget.ShadowView
import com.blankj.utilcode.util.ScreenUtils

open class PageViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {
    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent.
     */
    var disallowIntercept = false

    /**
     * When false, that direction is never blocked, so its drags always go to the listener instead
     * of paging.
     */
    var canToLeft = true
    var canToRight = true

    /**
     * Per-gesture flags reset on every ACTION_DOWN; a set flag sends moves in that direction to
     * ViewPager's interception instead of the listener.
     */
    private var blockRight = false
    private var blockLeft = true
    private var downX = 0f
    /**
     * Locked to the first direction moved in a gesture; later moves the other way still return
     * false but are not reported.
     */
    private var direction: Direction? = null
    private var slideListener: OnSlideListener? = null

    private var animView: View? = null
    var enableAnim = false
    private var animType = 0
    /**
     * Last page the transformer saw with a position in (0,1].
     */
    var animatedPage // 当前正执行动画的页面
            : View? = null

    // 内阴影view
    protected val shadowView: ShadowView?

    /**
     * 设置 OnSlideListener 监听事件
     *
     * @param slideListener OnSlideListener
     */
    fun setOnSlideListener(slideListener: OnSlideListener?) {
        this.slideListener = slideListener
    }

    interface OnSlideListener {
        /**
         * 根据水平方向的滑动距离
         * > 0 向左滑动
         * < 0 向右滑动
         *
         * @param distanceX 水平方向的滑动距离
         */
        fun slide(distanceX: Float)

        fun up()
    }

    enum class Direction {
        toLeft, toRight, none
    }

    /**
     * 处理触摸事件，主要是滑动事件分发处理
     *
     * @param event 事件
     * @return boolean
     */
    final override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // A new gesture clears both blocks before the touch mode sets them again; a mode outside
        // 0–3 leaves both cleared.
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            direction = Direction.none
            blockLeft = false
            blockRight = false
            if (canToLeft || canToRight) {
                // Mode 1 splits at half of AppData.statusBarHeight. Mode 2 blocks rightward drags
                // only within 20dp of the left edge and leftward drags only beyond statusBarHeight
                // minus 20dp. Mode 3 blocks nothing, and mode 0 blocks both. In mode 2 with d =
                // 60px, a touch at x = 30 blocks rightward drags.
                when (AppSettings.pageTouchMode) {
                    1 -> if (downX < AppData.statusBarHeight / 2) {
                        blockRight = canToRight
                    } else {
                        blockLeft = canToLeft
                    }

                    2 -> {
                        val d = CommonUtils.dpToPx(20)
                        if (downX < d) {
                            blockRight = canToRight
                        } else if (downX > AppData.statusBarHeight - d) {
                            blockLeft = canToLeft
                        }
                    }

                    3 -> {}
                    0 -> {
                        blockRight = canToRight
                        blockLeft = canToLeft
                    }
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            // Sent on every release, whether or not the gesture was reported as a slide.
            if (slideListener != null) slideListener!!.up()
        }
        if (event.action == MotionEvent.ACTION_MOVE) {
            try {
                // Positive means the finger moved left: down at 300 and now at 250 gives 50, a
                // leftward drag.
                val distanceX = downX - event.x
                if (distanceX < 0 && !blockRight) {
                    if (direction == Direction.none) {
                        direction = Direction.toRight
                    }
                    if (direction == Direction.toRight) {
                        if (slideListener != null) slideListener!!.slide(distanceX)
                    }
                    // Returning false leaves the move with the child, so the pager does not page
                    // for an unblocked direction.
                    return false
                }
                if (distanceX > 0 && !blockLeft) {
                    if (direction == Direction.none) {
                        direction = Direction.toLeft
                    }
                    if (direction == Direction.toLeft) {
                        if (slideListener != null) slideListener!!.slide(distanceX)
                    }
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    /**
     * A failed dispatch is treated as consumed rather than propagated.
     */
    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: java.lang.Exception) {
            true
        }
    }

    /**
     * Falls back to the plain index, i.e. natural child order.
     */
    final override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        return try {
            super.getChildDrawingOrder(childCount, i)
        } catch (e: java.lang.Exception) {
            i
        }
    }

    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } catch (e: Exception) {
        }
    }

    inner class SlideTransformer : PageTransformer {
        /**
         * A no-op unless enableAnim is on, and only anim type 1 changes pages.
         */
        override fun transformPage(page: View, position: Float) {
            if (!enableAnim) return
            val w = page.width
            val h = page.height

            if (animType == 1) {
                // A settled page ends the animation: the shadow is detached from its host and
                // animView is cleared.
                if (position == 0f) {
                    if (animView != null) {
                        shadowView!!.setPosition(position)
                        when (animView) {
                            is FrameLayout -> {
                                (animView as FrameLayout?)!!.removeView(shadowView)
                            }

                            is RelativeLayout -> {
                                (animView as RelativeLayout?)!!.removeView(shadowView)
                            }

                            else -> {
                                App.log("asdfsdf", animView?.javaClass)
                            }
                        }
                        animView = null
                    }
                }

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    page.alpha = 0f
                } else if (position <= 0) { // [-1,0]
                    page.alpha = 1f
                    // Cancels the pager's scroll so the left page stays in place; position -0.4 on
                    // a 1000px page gives translationX 400.
                    page.translationX = w * -position

                    //设置内阴影
                    if (shadowView != null && position != 0f) {
                        if (page === animView) {
                            shadowView.setPosition(position)
                        }

                        // The shadow moves to a new host page, but only FrameLayout and
                        // RelativeLayout hosts receive it; animView still records other page
                        // types.
                        if (animView == null || animView !== page) {
                            when (animView) {
                                is FrameLayout -> {
                                    (animView as FrameLayout?)!!.removeView(shadowView)
                                }

                                is RelativeLayout -> {
                                    (animView as RelativeLayout?)!!.removeView(shadowView)
                                }
                            }

                            animView = page
                            when (animView) {
                                is FrameLayout -> {
                                    (animView as FrameLayout?)!!.addView(shadowView)

                                }

                                is RelativeLayout -> {
                                    (animView as RelativeLayout?)!!.addView(shadowView)

                                }
                            }
                        }
                    }
                } else if (position <= 1) { // (0,1]
                    page.alpha = 1f
                    // Tracks the incoming page on the right.
                    animatedPage = page
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    page.alpha = 0f
                }
            }
        }
    }

    fun setAnim(type: Int) {
        animType = type
    }

    init {
        setOverScrollMode(OVER_SCROLL_NEVER)
        // Passing false draws children in normal order, so the incoming page on the right is drawn
        // over the held left page.
        setPageTransformer(false, SlideTransformer())

        // 设置内位移阴影
        val shadow = ShadowView(getContext())
        // Partly transparent black fading to fully transparent, drawn from right to left.
        val sd = GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, intArrayOf(0x66000000, 0x00000000))
        sd.gradientType = GradientDrawable.LINEAR_GRADIENT
        shadow.drawable = sd
        // The cast requires the pager's context to be an Activity; any other context throws here
        // during construction.
        shadow.topOffset = ScreenUtils.getAppScreenHeight() + ComposeWidgets.getActionBarHeight(
            shadow.getContext() as Activity
        )
        shadow.shadowWidth = CommonUtils.dpToPx(10)
        shadowView = shadow
    }

    /**
     * Records the flag before passing it on, so callers can read whether a child asked the pager
     * not to intercept.
     */
    final override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        this.disallowIntercept = disallowIntercept
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }
}
