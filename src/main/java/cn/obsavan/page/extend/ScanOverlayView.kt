/*
 * Draws the scan overlay over a camera view. The animator sweeps scanProgress from 0 to 1 every
 * 2800 ms, repeating forever. Each update invalidates the view, so onDraw redraws the mask,
 * corners and line at the new position. The box is always centred, and its size is fixed in dp
 * rather than taken from the view size.
 */
package cn.obsavan.page.extend

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 半透明蒙版 + 聚焦扫描框 + 四角装饰线 + 扫描线动画
 */
class ScanOverlayView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs, 0) {

    private val density = resources.displayMetrics.density
    /**
     * At density 3 the box is 720 px square and each corner line is 66 px long.
     */
    private val boxSize = 240f * density          // 扫描框尺寸
    private val cornerLength = 22f * density       // 四角线条长度
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#5F000000")  // 半透明黑色
        style = Paint.Style.FILL
    }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F8F8EF")    // 白色
        style = Paint.Style.STROKE
        strokeWidth = 3.5f * density
        strokeCap = Paint.Cap.SQUARE
    }
    private val scanLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#CC4CAF50")   // 半透明绿色
        strokeWidth = 2.5f * density
    }

    private var scanProgress = 0f  // 0..1 扫描线位置

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2800
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            scanProgress = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // cancel on detach clears isStarted, so reattaching starts a fresh sweep from 0. The check
        // stops a running sweep from being restarted.
        if (!animator.isStarted) animator.start()
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val halfBox = boxSize / 2f
        val left = cx - halfBox
        val top = cy - halfBox
        val right = cx + halfBox
        val bottom = cy + halfBox

        // 四周半透明遮罩（透明为扫描框区域）
        canvas.drawRect(0f, 0f, width.toFloat(), top, maskPaint)
        // Together with the strip above, these rectangles cover the area around the box without
        // overlap. Full-width strips sit above and below, with left and right pieces spanning only
        // from top to bottom.
        canvas.drawRect(0f, bottom, width.toFloat(), height.toFloat(), maskPaint)
        canvas.drawRect(0f, top, left, bottom, maskPaint)
        canvas.drawRect(right, top, width.toFloat(), bottom, maskPaint)

        // 四角装饰线
        val cl = cornerLength
        // Each corner gets two lines of length cl, running from the corner point along its two
        // edges.
        canvas.drawLine(left, top, left + cl, top, cornerPaint)
        canvas.drawLine(left, top, left, top + cl, cornerPaint)
        canvas.drawLine(right - cl, top, right, top, cornerPaint)
        canvas.drawLine(right, top, right, top + cl, cornerPaint)
        canvas.drawLine(left, bottom - cl, left, bottom, cornerPaint)
        canvas.drawLine(left, bottom, left + cl, bottom, cornerPaint)
        canvas.drawLine(right, bottom - cl, right, bottom, cornerPaint)
        canvas.drawLine(right - cl, bottom, right, bottom, cornerPaint)

        // 扫描线
        val scanY = top + (bottom - top) * scanProgress
        // scanY moves linearly from top to bottom; with top 100, bottom 820 and progress 0.5 it is
        // 460. The line is inset 8 dp from each side of the box.
        canvas.drawLine(left + 8f * density, scanY, right - 8f * density, scanY, scanLinePaint)
    }
}
