/*
 * Draws a page indicator of circles. Every dot is first drawn in normalColor, then the selected
 * state is overlaid according to animationType. Types 0 and 2 slide a dot, 3 stretches a rounded
 * bar, 4 shrinks the current dot while growing the next, and 5 cross-fades colours. Every circle
 * goes through drawDot, which shifts it 3 pixels right and down. desiredWidth adds 6 to size to
 * leave room for that shift.
 */
package indicator

import android.graphics.Canvas
import android.graphics.RectF
import options.IndicatorConfig

internal class ScaleDrawer(config: IndicatorConfig) : BaseDrawer(config) {
    val rect = RectF()

    override fun draw(canvas: Canvas) {
        val config = config
        if (config.count <= 1) {
            return
        }
        val radius = config.radius
        val normalColor = config.normalColor
        val paint = paint
        paint.color = normalColor
        val count = config.count
        for (i in 0 until count) {
            // Dot i is centred at size/2 + (spacing + radius) × i and drawn with radius/2, so
            // config.radius acts as a diameter.
            drawDot(canvas, size / 2 + (config.spacing + radius) * i, size / 2.toFloat(), radius / 2)
        }
        paint.color = config.selectedColor
        when (config.animationType) {
            0, 2 -> {
                val currentPosition = config.currentPosition
                val half = size / 2
                val unit = config.radius + config.spacing
                val cx = currentPosition * unit + half
                // 在当前位置与下一位置之间按进度平移
                drawDot(
                    canvas,
                    (unit * ((currentPosition + 1) % config.count) + half - cx) * config.progress + cx,
                    half,
                    config.selectedRadius / 2
                )
            }
            3 -> {
                val progress: Float = config.progress
                val currentPosition: Int = config.currentPosition
                val unit = config.spacing + radius
                val x: Float = size / 2 + currentPosition * unit
                val rectLeft: Float =
                    x + if (progress - 0.5f > 0) (progress - 0.5f) * unit * 2 else 0.0f
                val rectRight: Float = x + if (progress * unit * 2 > unit) unit else progress * unit * 2
                // The bar is offset by the same 3 pixels drawDot uses, spanning from 3 to radius +
                // 3 vertically.
                rect[rectLeft - radius / 2 + 3, 3f, rectRight + radius / 2 + 3] = radius + 3
                canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
            }
            4 -> {
                val evaluator = evaluator
                val currentPosition: Int = config.currentPosition
                val progress: Float = config.progress
                val cx: Float = size / 2 + (config.spacing + radius) * currentPosition
                if (progress < 1) {
                    paint.color = evaluator?.evaluate(
                        progress,
                        config.selectedColor,
                        config.normalColor
                    ) as Int
                    val radius2 = config.selectedRadius / 2
                    val smallRadius = config.radius / 2
                    // The current dot shrinks linearly. Example: selected half 8, normal half 4,
                    // progress 0.5 gives radius 6.
                    drawDot(
                        canvas, cx, (size / 2).toFloat(), radius2 - (radius2
                                - smallRadius) * progress
                    )
                }
                // On the last page, the first dot grows from downPositionX/2 to size/2 as the
                // indicator wraps.
                if (currentPosition == config.count - 1) {
                    paint.color = evaluator?.evaluate(
                        progress,
                        config.normalColor,
                        config.selectedColor
                    ) as Int
                    val smallRadius = downPositionX / 2
                    drawDot(
                        canvas,
                        (size / 2).toFloat(),
                        (size / 2).toFloat(),
                        (size / 2 - smallRadius) * progress + smallRadius
                    )
                } else if (progress > 0) {
                    paint.color = evaluator?.evaluate(
                        progress,
                        config.normalColor,
                        config.selectedColor
                    ) as Int
                    // The next dot grows from radius/2 by (selectedRadius − radius)/2 × progress.
                    val smallRadius = config.selectedRadius / 2 - config.radius / 2
                    drawDot(
                        canvas,
                        cx + config.spacing + config.radius,
                        (size / 2).toFloat(),
                        smallRadius.toFloat() * progress.toFloat() + config.radius / 2
                    )
                }
            }
            5 -> {
                val evaluator = evaluator
                val currentPosition: Int = config.currentPosition
                val progress: Float = config.progress
                val cx: Float = size / 2 + (config.spacing + radius) * currentPosition
                paint.color = evaluator?.evaluate(
                    progress,
                    config.selectedColor,
                    config.normalColor
                ) as Int
                // The current dot keeps its normal size and fades from selectedColor to
                // normalColor.
                drawDot(canvas, cx, (size / 2).toFloat(), config.radius / 2)
                paint.color = evaluator?.evaluate(
                    1 - progress,
                    config.selectedColor,
                    config.normalColor
                ) as Int
                // 最后一个位置时与第一个交换
                val nextCx: Float =
                    if (currentPosition == config.count - 1) size / 2 else cx + config.spacing + config.radius
                drawDot(canvas, nextCx, (size / 2).toFloat(), config.selectedRadius / 2)
            }
        }
    }

    /**
     * Adds 6 pixels to size to make room for the 3-pixel shift applied in drawDot.
     */
    override val desiredWidth: Int
        get() = size.toInt() + 6

    fun drawDot(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        canvas.drawCircle(cx + 3, cy + 3, radius, paint)
    }
}
