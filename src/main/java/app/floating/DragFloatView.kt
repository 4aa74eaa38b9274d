/*
 * Makes a FrameLayout that the user can drag inside its parent, keeps it inside the parent's
 * bounds, and can snap it to an edge while dragging or animate it to an edge on release, as
 * config.sidePattern selects. The first onLayout places the view from config and plays a 500 ms
 * slide-in from the nearest off-screen edge. onInterceptTouchEvent and onTouchEvent both send
 * events to handleTouch. handleTouch and the layout code share the parent and offset fields, so
 * updateParentSize must run before updateOffsets. config must be assigned before initView, touch
 * handling or the first layout, since each of these reads it.
 */
package app.floating

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import app.config.PlayerState
import cn.obsavan.apps.utils.FloatPlayerManager
import com.lzf.easyfloat.enums.SidePattern
import kotlin.math.min

/**
 * 悬浮拖拽View基类
 *
 */
abstract class DragFloatView(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attributeSet, defStyleAttr) {

    companion object {
        /**
         * Zero, used as the starting value of every offset and minimum field below.
         */
        const val defaultOffset = 0
    }

    // 手指按下的位置
    var downX: Int = 0
    /**
     * Raw screen coordinates of the last point handled; after each applied move they are reset, so
     * each move adds only the change since the previous event.
     */
    var downY: Int = 0

    /**
     * Distances from this view's edges, or from the finger in AUTO_SIDE, to the matching edges of
     * parentRect, in global pixels.
     */
    var offsetLeft: Int = defaultOffset
    var offsetRight: Int = defaultOffset
    var offsetTop: Int = defaultOffset
    var offsetBottom: Int = defaultOffset
    /**
     * The smaller of the left and right distances, and the smaller of the top and bottom
     * distances; comparing them picks the nearest edge.
     */
    var minHorizontal: Int = defaultOffset
    var minVertical: Int = defaultOffset

    /**
     * lateinit: any access before assignment throws, and initView, handleTouch and onLayout all
     * read it.
     */
    lateinit var config: PlayerState

    /**
     * Parent's visible rect in global coordinates, filled by updateParentSize and reused by
     * updateOffsets and the AUTO_* snapping.
     */
    var parentRect: Rect = Rect()
    var viewRect: Rect = Rect()
    /**
     * Stay 0 until a ViewGroup parent has been measured, and ACTION_MOVE ignores drags while
     * either is 0.
     */
    var parentHeight: Int = 0
    var parentWidth: Int = 0

    /**
     * Set only when the parent is a ViewGroup; onLayout plays the enter animation only when this
     * is non-null.
     */
    var parentView: ViewGroup? = null

    /**
     * Receives the inflated layout root from initView so subclasses can find their child views.
     */
    abstract fun bindView(rootView: View)

    /**
     * Returning null makes initView inflate nothing.
     */
    abstract fun getLayoutId(): Int?

    fun initView(context: Context) {
        // getLayoutId is called twice here, so it must return the same value on both calls.
        if (getLayoutId() != null) {
            val view = LayoutInflater.from(context).inflate(getLayoutId()!!, this)
            bindView(view)
            // When a player view exists, this container is registered with FloatPlayerManager, the
            // inflated children are removed and the shared floatController is placed here instead.
            if (config.playerView != null) {
                FloatPlayerManager.floatContainer = this
                removeAllViews()
                FloatPlayerManager.floatContainer!!.addView(FloatPlayerManager.floatController)
                FloatPlayerManager.updateFloatSize()
            }
        }
    }

    /**
     * 记录偏移量
     */
    fun updateOffsets() {
        // Reads this view's global visible rect and measures each edge's gap to parentRect.
        // Example: parent 0..1080 wide and view 100..300 give offsetLeft 100 and offsetRight 780,
        // so minHorizontal is 100.
        viewRect.also {
            this.getGlobalVisibleRect(it)

            offsetLeft = it.left - parentRect.left
            offsetRight = parentRect.right - it.right
            offsetTop = it.top - parentRect.top
            offsetBottom = parentRect.bottom - it.bottom

            minHorizontal = min(offsetLeft, offsetRight)
            minVertical = min(offsetTop, offsetBottom)
        }
    }

    /**
     * If the parent is not a ViewGroup, every parent field keeps its earlier value.
     */
    fun updateParentSize() {
        parentRect.let {
            val parent:ViewParent? = parent
            if (parent != null && parent is ViewGroup) {
                parentView = parent
                parentHeight = parent.height
                parentWidth = parent.width
                parent.getGlobalVisibleRect(it)
            }
        }
    }

    /**
     * Handles one touch event, moving the view on ACTION_MOVE and snapping or saving it on
     * ACTION_UP.
     */
    fun handleTouch(event: MotionEvent) {
        val rect = parentRect

        // apply is inline, so the return statements inside it leave handleTouch itself.
        config.apply {
            // A disabled or locked config ends any drag and shows the pressed state, so the touch
            // acts as a plain press.
            if (!enabled || locked) {
                dragging = false
                isPressed = true
                return
            }

            val rawX = event.rawX.toInt()
            val rawY = event.rawY.toInt()

            // Masking drops the pointer index so the actions compare correctly in multi-touch
            // events.
            when (event.action and MotionEvent.ACTION_MASK) {
                // 用户按下时初始化按下坐标，获取父布局长宽
                MotionEvent.ACTION_DOWN -> {
                    dragging = false
                    isPressed = true
                    downX = rawX
                    downY = rawY
                    // Stops ancestors from taking over the rest of this gesture, such as a
                    // scrolling parent.
                    parent.requestDisallowInterceptTouchEvent(true)
                    // 获取父容器的宽高，作为拖动的区域
                    updateParentSize()
                }
                // 用户点击并移动
                MotionEvent.ACTION_MOVE -> {
                    // A parent that has not been measured, or is not a ViewGroup, leaves nothing
                    // to clamp against, so the move is ignored.
                    if (parentHeight <= 0 || parentWidth <= 0) {
                        return
                    }
                    val moveX = rawX - downX
                    val moveY = rawY - downY
                    // A drag starts once the finger has moved at least 9 px, since the test
                    // compares squared distance with 81. Example: moveX 6 and moveY 7 give 36 + 49
                    // = 85, which starts a drag. Once started, every later move is applied.
                    if (dragging || (moveX * moveX + moveY * moveY) >= 81) {
                        dragging = true

                        // The new position is the current position plus the change since the last
                        // event, and is then clamped to 0..parentWidth-width and
                        // 0..parentHeight-height. Example: parentWidth 1080 and width 200 cap newX
                        // at 880.
                        var newX: Float = x + moveX
                        var newY: Float = y + moveY


                        // 处理x轴的位置，不允许超出边界
                        if (newX < 0) {
                            newX = 0f
                        } else if (newX > parentWidth - width) {
                            newX = (parentWidth - width).toFloat()
                        }
                        // 处理y轴的位置，不允许超出边界
                        if (newY < 0) {
                            newY = 0f
                        } else if (newY > parentHeight - height) {
                            newY = (parentHeight - height).toFloat()
                        }

                        // Fixed-side patterns pin one axis to an edge, so the view slides only
                        // along that edge while being dragged.
                        when (sidePattern) {
                            SidePattern.LEFT -> {
                                // 位于左侧
                                newX = 0f
                            }

                            SidePattern.RIGHT -> {
                                // 靠右
                                newX = (parentWidth - width).toFloat()
                            }

                            SidePattern.TOP -> {
                                // 靠顶部
                                newY = 0f
                            }

                            SidePattern.BOTTOM -> {
                                // 靠底部
                                newY = (parentHeight - height).toFloat()
                            }

                            // rawX*2 - left > right is the same as rawX - left > right - rawX, so
                            // the finger's half of the parent picks the side. Example: left 0,
                            // right 1080 and rawX 600 give 1200 > 1080, so the view goes right.
                            SidePattern.AUTO_HORIZONTAL -> {
                                // 当X > 父控件宽度的1/2时，自动选择X轴的位置为 放置在右侧
                                if (rawX * 2 - rect.left > rect.right) {
                                    newX = (parentWidth - width).toFloat()
                                } else {
                                    // 放置在左侧
                                    newX = 0f
                                }
                            }

                            SidePattern.AUTO_VERTICAL -> {
                                // 当Y > 父控件高度的1/2时，自动选择Y轴的位置为 放置在底部
                                newY = if (rawY - rect.top > rect.bottom - rawY) {
                                    (parentHeight - height).toFloat()
                                } else {
                                    0f
                                }
                            }

                            // The finger's distances to all four parent edges replace the
                            // view-based offsets set by updateOffsets. The axis with the smaller
                            // distance gets snapped to its nearer edge, and the other axis keeps
                            // the clamped drag value.
                            SidePattern.AUTO_SIDE -> {
                                // 更新偏移量，选择最小值作为参照轴确定吸附边，绝对方位吸附，一开始偏左的吸附在左侧，偏右的吸附在右侧
                                offsetLeft = rawX - rect.left
                                offsetRight = rect.right - rawX
                                offsetTop = rawY - rect.top
                                offsetBottom = rect.bottom - rawY
                                minHorizontal = min(offsetLeft, offsetRight)
                                minVertical = min(offsetTop, offsetBottom)

                                // A tie goes to the vertical branch.
                                val newPosition = if (minHorizontal < minVertical) {
                                    val offsetX = if (offsetLeft != minHorizontal) (parentWidth - width).toFloat() else 0f
                                    offsetX to newY
                                } else {
                                    val offsetY = if (offsetTop != minVertical) (parentHeight - height).toFloat() else 0f
                                    newX to offsetY
                                }

                                newX = newPosition.first
                                newY = newPosition.second
                            }

                            else -> {}
                        }

                        // After the position is applied, the reference point is moved to the
                        // current finger position.
                        x = newX
                        y = newY

                        downX = rawX
                        downY = rawY
                    }
                }

                MotionEvent.ACTION_UP ->{
                    // A tap with no drag leaves the view pressed, so its normal click handling can
                    // run, while a finished drag clears the pressed state.
                    isPressed = !dragging
                    if (dragging) {
                        when (sidePattern) {
                            // RESULT_* patterns leave the view where the drag dropped it, then
                            // animate translationX or translationY by the measured gap to the
                            // chosen edge.
                            SidePattern.RESULT_HORIZONTAL, SidePattern.RESULT_VERTICAL, SidePattern.RESULT_LEFT, SidePattern.RESULT_RIGHT, SidePattern.RESULT_TOP, SidePattern.RESULT_BOTTOM, SidePattern.RESULT_SIDE -> {
                                // The gaps are measured again from the actual layout, because
                                // AUTO_SIDE-style writes during a move may have replaced them.
                                updateOffsets()
                                var property = ""
                                var start = 0f
                                var end = 0f
                                when (sidePattern) {
                                    // 吸附在指定位置
                                    SidePattern.RESULT_HORIZONTAL -> { // 左右
                                        property = "translationX"
                                        start = translationX
                                        // Moves by -offsetLeft to reach the left edge or by
                                        // +offsetRight to reach the right edge. Example:
                                        // offsetLeft 100 and offsetRight 780 give end = start -
                                        // 100.
                                        end = start + if (offsetLeft < offsetRight) -offsetLeft else offsetRight
                                    }
                                    SidePattern.RESULT_VERTICAL -> {
                                        property = "translationY"
                                        start = translationY
                                        end = start + if (offsetTop < offsetBottom) -offsetTop else offsetBottom
                                    }
                                    SidePattern.RESULT_LEFT -> {
                                        property = "translationX"
                                        start = translationX
                                        end = start - offsetLeft
                                    }
                                    SidePattern.RESULT_RIGHT -> {
                                        property = "translationX"
                                        start = translationX
                                        end = start + offsetRight
                                    }
                                    SidePattern.RESULT_TOP -> {
                                        property = "translationY"
                                        start = translationY
                                        end = start - offsetTop
                                    }
                                    SidePattern.RESULT_BOTTOM -> {
                                        property = "translationY"
                                        start = translationY
                                        end = start + offsetBottom
                                    }
                                    // 返回就近
                                    SidePattern.RESULT_SIDE -> {
                                        // The axis is chosen by which edge is nearest overall,
                                        // then the nearer side on that axis is used as in the
                                        // HORIZONTAL and VERTICAL cases.
                                        end = if (minHorizontal < minVertical) {
                                            property = "translationX"
                                            start = translationX
                                            start + if (offsetLeft < offsetRight) -offsetLeft else offsetRight
                                        } else {
                                            property = "translationY"
                                            start = translationY
                                            start + if (offsetTop < offsetBottom) -offsetTop else offsetBottom
                                        }
                                    }
                                    else -> {}
                                }
                                // No duration is set, so the animator's default is used.
                                // DragEndAnimatorListener receives the end of the animation, and
                                // dragging is not reset in this branch.
                                ObjectAnimator.ofFloat(this@DragFloatView, property, start, end)
                                    .apply {
                                        addListener(DragEndAnimatorListener(this@DragFloatView))
                                    }.start()
                            }

                            else -> {
                                // 自由拖动，调用监听器， 后续不处理
                                locked = false
                                dragging = false
                                appUtils?.saveFloatPosition(this@DragFloatView)
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * Once config.dragging is true, the event is intercepted, so child views stop getting the rest
     * of the gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let { handleTouch(it) }
        return config.dragging || super.onInterceptTouchEvent(ev)
    }

    /**
     * A drag counts as consumed. Otherwise FrameLayout's default handling decides.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let { handleTouch(it) }
        return config.dragging || super.onTouchEvent(event)
    }

    /**
     * Guards onLayout so that placement and the enter animation happen only on the first layout
     * pass.
     */
    var initialized = false

    /**
     * The annotation silences the lint warning about allocations in layout, since this block
     * builds a pair and an animator. That happens only once.
     */
    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!initialized) {
            initialized = true
            // 如果是手动输入的初始位置，则更新View的位置，否则使用预设的偏移量
            if (config.initialOffset != (0 to 0)) {
                x = config.initialOffset.first.toFloat()
                y = config.initialOffset.second.toFloat()
            } else {
                x += config.animationOffset.first
                y += config.animationOffset.second
            }
            // The parent rect must be filled before updateOffsets measures gaps against it.
            updateParentSize()
            updateOffsets()
            // 如果有父视图，则进行入场动画
            parentView?.let { parent ->
                config.viewBounds?.let { bounds ->
                    // 计算自身在父视图中的偏移量
                    getGlobalVisibleRect(bounds.tempRect)
                    // Both rects are global, so their differences give this view's distances to
                    // the container edges.
                    parent.getGlobalVisibleRect(bounds.clipRect)
                    // left is the float's global left edge, while offsetX, bottom and top are
                    // distances to the container's right, top and bottom. right and height hold
                    // the smaller horizontal and vertical distance.
                    bounds.left = bounds.tempRect.left
                    bounds.offsetX = bounds.clipRect.right - bounds.tempRect.right
                    bounds.bottom = bounds.tempRect.top - bounds.clipRect.top
                    bounds.top = bounds.clipRect.bottom - bounds.tempRect.bottom
                    bounds.right = min(bounds.left, bounds.offsetX)
                    bounds.height = min(bounds.bottom, bounds.top)

                    // Each case starts the view just outside an edge and animates its translation
                    // back to the current value. Example: bounds.left 40 and width 200 give start
                    // = translationX - 240, which puts the right edge at global x 0.
                    val sidePattern = config.sidePattern
                    var property = ""
                    var start = 0f
                    var end = 0f
                    when (sidePattern) {
                        SidePattern.LEFT, SidePattern.RESULT_LEFT -> {
                            property = "translationX"
                            start = -(bounds.left + width).toFloat() + translationX
                            end = translationX
                        }
                        SidePattern.RIGHT, SidePattern.RESULT_RIGHT -> {
                            property = "translationX"
                            start = bounds.computeEnd(this)
                            end = translationX
                        }
                        SidePattern.TOP, SidePattern.RESULT_TOP -> {
                            property = "translationY"
                            start = -(bounds.bottom + height).toFloat() + translationY
                            end = translationY
                        }
                        SidePattern.BOTTOM, SidePattern.RESULT_BOTTOM -> {
                            property = "translationY"
                            start = bounds.computeEnd(this)
                            end = translationY
                        }
                        // DEFAULT behaves like AUTO_HORIZONTAL and enters from whichever side is
                        // closer. A tie enters from the right.
                        SidePattern.AUTO_HORIZONTAL, SidePattern.RESULT_HORIZONTAL, SidePattern.DEFAULT -> {
                            if (bounds.left < bounds.offsetX) {
                                // 左侧
                                property = "translationX"
                                start = -(bounds.left + width).toFloat() + translationX
                                end = translationX
                            } else {
                                // 右侧
                                property = "translationX"

                                start = bounds.computeEnd(this)
                                end = translationX
                            }
                        }
                        SidePattern.AUTO_VERTICAL, SidePattern.RESULT_VERTICAL -> {
                            if (bounds.bottom < bounds.top) {
                                property = "translationY"
                                start = -(bounds.bottom + height).toFloat() + translationY
                                end = translationY
                            } else {
                                property = "translationY"
                                // bounds.top holds the distance to the container's bottom, so
                                // adding height puts the view just below it. Example: 300 + 200
                                // gives start = translationY + 500.
                                start = (bounds.top + height).toFloat() + translationY
                                end = translationY
                            }
                        }
                        else -> {
                            // In the other patterns, including AUTO_SIDE and RESULT_SIDE, the view
                            // enters horizontally when its nearest horizontal distance is no
                            // larger than its nearest vertical one.
                            if (bounds.right <= bounds.height) {
                                if (bounds.left < bounds.offsetX) {
                                    property = "translationX"
                                    start = -(bounds.left + width).toFloat() + translationX
                                    end = translationX
                                } else {
                                    property = "translationX"
                                    start = bounds.computeEnd(this)
                                    end = translationX
                                }
                            } else {
                                if (bounds.bottom < bounds.top) {
                                    property = "translationY"
                                    start = -(bounds.bottom + height).toFloat() + translationY
                                    end = translationY
                                } else {
                                    property = "translationY"
                                    start = (bounds.top + height).toFloat() + translationY
                                    end = translationY
                                }
                            }
                        }
                    }


                    // The let chain passes this animator out, so the start() after it runs only
                    // when both parentView and config.viewBounds are non-null.
                    ObjectAnimator.ofFloat(this@DragFloatView, property, start, end).apply {
                        duration = 500
                        addListener(
                            EnterAnimatorListener(this@DragFloatView)
                        )
                    }
                }
            }?.start()

        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}
