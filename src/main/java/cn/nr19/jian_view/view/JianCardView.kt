/*
 * Wraps a MaterialCardView as a script view named "卡片面板" that holds at most one child and maps
 * named style tags onto the card. Both addView overloads throw ParserException once a child
 * exists, and 添加视图 goes through the one-argument overload, so all three adding methods keep the
 * one-child rule. setPar handles five tags and returns the view itself, and any other tag falls
 * through to the JianView default.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils
import com.google.android.material.card.MaterialCardView

@SuppressLint("ViewConstructor")
class JianCardView(context: Context): MaterialCardView(context),JianView {

    /**
     * Starts as an empty data object so ev is never null before it is replaced.
     */
    override var ev = JianViewObjectData()

    // 子视图以填满卡片的宽高加入
    override fun addView(view: View) {
        ul {
            // A second child is rejected rather than stacked, so a script that adds twice fails on
            // the second add.
            if (childCount >= 1) {
                throw ParserException("卡片面板仅支持添加一个子视图", 0)
            }
            // The superclass overload is called directly, so the three-argument override below is
            // skipped and the child count is checked only once.
            super.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun addView(child: View?, width: Int, height: Int) {
        ul {
            if (childCount >= 1) {
                throw ParserException("卡片面板仅支持添加一个子视图", 0)
            }
            super.addView(child, width, height)
        }
    }

    @JianFun
    override fun 添加视图(viewObject: JianViewObject) {
        ul {
            // A script object that is not a View fails this cast with ClassCastException before
            // any count check.
            addView(viewObject as View)
        }
    }

    override val typeName: String
        get() {
        return "卡片面板"
    }

    override fun setPar(tag: String, value: Any): Any? {
        when (tag) {
            "圆角" -> {
                ul {
                    // The value goes through toString().toInt(), so 12 and "12" both work, while
                    // "12.5" throws NumberFormatException.
                    radius = DisplayUtils.dpToPxFloat(value.toString().toInt().toFloat())
                    // Both radius and elevation turn on compat padding, which adds inner padding
                    // to make room for the shadow.
                    useCompatPadding = true
                }
                return this
            }
            "阴影" -> {
                ul {
                    cardElevation = DisplayUtils.dpToPxFloat(value.toString().toInt().toFloat())
                    useCompatPadding = true
                }
                return this
            }
            "背景" -> {
                ul {
                    setCardBackgroundColor(JianViewUtils.parseIntValue(value))
                }
                return this
            }
            "边框粗细" -> {
                ul {
                    // setStrokeWidth takes pixels, so the dp integer is converted first.
                    super.setStrokeWidth(DisplayUtils.dpToPx(value.toString().toInt()))
                }
                return this
            }
            "边框颜色" -> {
                ul {
                    super.setStrokeColor(JianViewUtils.parseIntValue(value))
                }
                return this
            }
        }
        return super.setPar(tag, value)
    }
}
