package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.TouchUtils

/**
 * Horizontal swipe on a JRNodeLine's data view: the view follows the finger, limited to the width
 * of the strip it uncovers (the left strip when dragged right, the right strip when dragged left).
 * On release it stays open past half the strip's width (showToolVar 1 = left, 2 = right) and
 * closes otherwise.
 */
internal class NodeTouchListener(private val line: JRNodeLine) : TouchUtils.OnTouchUtilsListener() {

    override fun onDown(view: View, x: Int, y: Int, event: MotionEvent): Boolean {
        line.moveX = view.translationX
        line.moveStata = 0
        return false
    }

    override fun onMove(view: View, direction: Int, x: Int, y: Int, dx: Int, dy: Int,
                        totalX: Int, totalY: Int, event: MotionEvent): Boolean {
        if (direction != TouchUtils.LEFT && direction != TouchUtils.RIGHT) return false
        line.moveStata = 1
        view.translationX = (line.moveX + totalX)
            .coerceIn(-line.rightView.width.toFloat(), line.leftView.width.toFloat())
        return true
    }

    override fun onStop(view: View, direction: Int, x: Int, y: Int, totalX: Int, totalY: Int,
                        vx: Int, vy: Int, event: MotionEvent): Boolean {
        val tx = view.translationX
        line.showToolVar = when {
            line.leftView.width > 0 && tx > line.leftView.width / 2f -> 1
            line.rightView.width > 0 && tx < -line.rightView.width / 2f -> 2
            else -> 0
        }
        view.translationX = when (line.showToolVar) {
            1 -> line.leftView.width.toFloat()
            2 -> -line.rightView.width.toFloat()
            else -> 0f
        }
        val moved = line.moveStata == 1
        line.moveStata = 0
        return moved
    }
}
