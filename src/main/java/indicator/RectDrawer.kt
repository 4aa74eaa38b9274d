/*
 * Draws a page indicator as a row of rectangles, one per page, reading count, sizes, colours,
 * currentPosition and progress from config on every draw. Each shape is written into the shared
 * rect field and then passed to drawRect. Here drawRect only calls the empty drawBase, so
 * subclasses paint by overriding those hooks and reading rect and paint. draw is final, so the
 * layout stays fixed for subclasses. With equal radii and a non-zero animationType, plain items
 * get an overlay for types 2, 3 and 5. Type 4 resizes items, and any other case uses a static
 * layout.
 */
package indicator

import android.graphics.Canvas
import android.graphics.RectF
import options.IndicatorConfig

internal open class RectDrawer(config: IndicatorConfig) : BaseDrawer(config) {
    val rect = RectF()

    final override fun draw(canvas: Canvas) {
        val config = config
        val count = config.count
        // With zero or one page nothing is drawn.
        if (count <= 1) {
            return
        }
        val radius = config.radius
        val selectedRadius = config.selectedRadius
        val evaluator = evaluator
        val rect = rect
        val paint = paint
        // Equal radii means every item has the same width, so the selected state is drawn as an
        // extra rectangle over the normal ones.
        if (radius == selectedRadius && config.animationType != 0) {
            for (i in 0 until count) {
                paint.color = config.normalColor
                val left = size * i + config.spacing * i
                // The indexed assignment calls RectF.set(left, top, right, bottom), with the
                // assigned value as bottom.
                rect[left + (size - downPositionX), 0f, left + size] = config.height().toFloat()
                drawRect(canvas, config.height().toFloat(), config.height().toFloat())
            }
            paint.color = config.selectedColor
            when (config.animationType) {
                2 -> {
                    val cy: Float = config.height().toFloat()
                    val currentPosition: Int = config.currentPosition
                    // Slides from the current slot toward the next one. Example: spacing 10, size
                    // 20, position 1, progress 0.5 gives x = 10 + 20 + 0.5 × 30 = 45.
                    val x = currentPosition * config.spacing + currentPosition * size + config.progress * (config.spacing + size)
                    rect[x, 0f, x + size] = config.height().toFloat()
                    drawRect(canvas, cy, cy)
                }
                3 -> {
                    val cy: Float = config.height().toFloat()
                    val progress: Float = config.progress
                    val currentPosition: Int = config.currentPosition
                    val unit = config.spacing + radius
                    val x: Float = size / 2 + currentPosition * unit
                    // The worm's head runs ahead during the first half of progress and its tail
                    // catches up in the second. Example: unit 30, progress 0.25 spans x to x+15,
                    // and progress 0.75 spans x+15 to x+30.
                    val rectLeft: Float =
                        x + if (progress - 0.5f > 0) (progress - 0.5f) * unit * 2 else 0.0f
                    val rectRight: Float = x + if (progress * unit * 2 > unit) unit else progress * unit * 2
                    rect[rectLeft - radius / 2, 0f, rectRight + radius / 2] = cy
                    drawRect(canvas, cy, cy)
                }
                5 -> {
                    val currentPosition: Int = config.currentPosition
                    val progress: Float = config.progress
                    val rectPosition = currentPosition * config.spacing + downPositionX * currentPosition
                    // At progress 0.99 or above, the current item's fading rectangle is skipped.
                    if (progress < 0.99) {
                        paint.color = evaluator?.evaluate(
                            progress,
                            config.selectedColor,
                            config.normalColor
                        ) as Int
                        rect[rectPosition, 0f, rectPosition + downPositionX] = config.height().toFloat()
                        drawRect(canvas, config.height().toFloat(), config.height().toFloat())
                    }
                    var secondRectPosition = rectPosition + config.spacing + config.radius
                    // On the last page, the item taking the selected colour is the first one, at
                    // 0.
                    if (currentPosition == count - 1) {
                        secondRectPosition = 0.0f
                    }
                    paint.color = evaluator?.evaluate(
                        1 - progress,
                        config.selectedColor,
                        config.normalColor
                    ) as Int
                    rect[secondRectPosition, 0f, secondRectPosition + downPositionX] = config.height().toFloat()
                    drawRect(canvas, config.height().toFloat(), config.height().toFloat())
                }
            }
        } else {
            // Type 4 changes widths: the current item shrinks from selectedRadius to radius while
            // the next grows from radius to selectedRadius.
            if (config.animationType == 4) {
                for (i in 0 until count) {
                    val selected: Int = config.selectedColor
                    val margin = config.spacing
                    val cy: Float = config.height().toFloat()
                    var currentPosition: Int = config.currentPosition
                    val progress: Float = config.progress
                    var left: Float
                    var top = 0.0f
                    var right: Float
                    if (i < currentPosition) {
                        paint.color = config.normalColor
                        if (currentPosition == count - 1) {
                            // When the last page wraps to the first, items before it shift right
                            // by (selectedRadius − radius) × progress, making room for the first
                            // item to grow.
                            left = i * margin + i * radius + (selectedRadius - radius) * progress
                            rect[left, top, left + radius] = cy
                        } else {
                            left = i * margin + i * radius
                            rect[left, top, left + radius] = cy
                        }
                        drawRect(canvas, cy, cy)
                    } else if (i == currentPosition) {
                        paint.color = selected
                        if (currentPosition == count - 1) {
                            paint.color = evaluator?.evaluate(
                                progress,
                                selected,
                                config.normalColor
                            ) as Int
                            // The last item keeps its right edge fixed, and its left edge moves
                            // right as it shrinks.
                            right = (margin + radius) * (count - 1) + selectedRadius
                            left = (selectedRadius - radius) * progress + (right - selectedRadius)
                            rect[left, top, right] = cy
                            drawRect(canvas, cy, cy)
                        } else if (progress < 1) {
                            paint.color = evaluator?.evaluate(
                                progress,
                                selected,
                                config.normalColor
                            ) as Int
                            left = i * margin + i * radius
                            top = 0.0f
                            // At progress 0 the right edge is left + selectedRadius; at progress 1
                            // it is left + radius.
                            right = (1.0f - progress) * (selectedRadius - radius) + (left + radius)
                            rect[left, top, right] = cy
                            drawRect(canvas, cy, cy)
                        }
                        if (currentPosition == count - 1) {
                            if (progress > 0) {
                                paint.color = evaluator?.evaluate(
                                    1 - progress,
                                    selected,
                                    config.normalColor
                                ) as Int
                                left = 0.0f
                                right = (selectedRadius - radius) * progress + (radius + left)
                                rect[left, top, right] = cy
                                drawRect(canvas, cy, cy)
                            }
                        } else if (progress > 0) {
                            paint.color = evaluator?.evaluate(
                                1 - progress,
                                selected,
                                config.normalColor
                            ) as Int
                            // The next item keeps its right edge, and its left edge extends by
                            // (selectedRadius − radius) × progress.
                            right = margin + selectedRadius + (i * margin + i * radius + radius)
                            left = right - radius - (selectedRadius - radius) * progress
                            rect[left, top, right] = cy
                            drawRect(canvas, cy, cy)
                        }
                    } else if (i == ++currentPosition && progress != 0.0f) {
                        continue
                    } else {
                        paint.color = config.normalColor
                        left = selectedRadius - downPositionX + (i * margin + i * downPositionX)
                        rect[left, top, left + downPositionX] = cy
                        drawRect(canvas, cy, cy)
                    }
                }
            } else {
                // Static layout: the current item is size wide and the others downPositionX wide,
                // each placed after the previous one plus spacing.
                var left = 0.0f
                var right: Float
                for (i in 0 until count) {
                    val currentPosition: Int = config.currentPosition
                    right =
                        if (i == currentPosition) (left + size) else (left + downPositionX)
                    val color =
                        if (i == currentPosition) config.selectedColor else config.normalColor
                    paint.color = color
                    rect[left, 0f, right] = config.height().toFloat()
                    drawRect(canvas, config.height().toFloat(), config.height().toFloat())
                    left = right + config.spacing
                }
            }
        }
    }

    /**
     * Both width and height are ignored here; this only forwards to drawBase.
     */
    open fun drawRect(canvas: Canvas, width: Float, height: Float) {
        drawBase(canvas)
    }

    open fun drawBase(canvas: Canvas) {}
}
