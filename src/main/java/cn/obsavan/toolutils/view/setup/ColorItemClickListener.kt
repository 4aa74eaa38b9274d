/*
 * Handles a chosen option index for a color setting: indexes 0 and 1 offer named colors in a radio
 * dialog, 2 opens a color picker seeded with colorInt, and 3 clears the color. Each choice updates
 * colorView's tag, background and visibility, then passes the chosen string to onChangeColor. Any
 * other index does nothing.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import androidx.cardview.widget.CardView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.parseColorName

/**
 * Used as a (Int)->Unit callback; the index picks the branch.
 */
internal class ColorItemClickListener(
    private val x:Float,
    private val y:Float,
    private val view:View,
    private val colorInt:Int,
    private val colorView: CardView,
    private val onChangeColor:(color:String)->Unit) : (Int)->Unit{
    override fun invoke(index: Int) {
        when(index){
            0->{
                val items = listOf("底色","底色2","标题色","提示色","正文色","名称色","水波纹")
                // The dialog's selected index is used directly into items, so it must lie within
                // the list.
                fun c(select:Int){
                    colorView.visibility = View.VISIBLE
                    colorView.setTag(R.id.TAG, items[select])
                    colorView.setCardBackgroundColor(parseColorName(items[select]))
                    onChangeColor(items[select])
                }
                // This dialog opens at the x and y given to the constructor.
                DiaUtils.showRadio(x, y, ::c,*items.toTypedArray())
            }
            1->{
                val items = listOf("红色","黄色","蓝色","绿色","紫色","青色","黑色","白色","灰色","棕色")
                // This list's dialog opens at the anchor view's screen position instead.
                val px = DisplayUtils.getScreenX(view)
                val py = DisplayUtils.getScreenY(view)
                fun c(select:Int){
                    colorView.visibility = View.VISIBLE
                    colorView.setTag(R.id.TAG, items[select])
                    colorView.setCardBackgroundColor(parseColorName(items[select]))
                    onChangeColor(items[select])
                }
                DiaUtils.showRadio(px, py, ::c,*items.toTypedArray())
            }
            2->{
                fun onChange(color:Int){
                    colorView.visibility = View.VISIBLE

                    // Alpha is dropped and the hex is padded to six digits: 0xFF0000FF masks to
                    // 0xff, gives "ff", pads to "0000ff" and becomes "#0000ff".
                    var hex = Integer.toHexString(color and 0xffffff)
                    while (hex.length < 6)
                        hex = "0$hex"
                    colorView.setTag(R.id.TAG, "#$hex")
                    colorView.setCardBackgroundColor(color)
                    // The same string is built a second time for the callback.
                    var hex2 = Integer.toHexString(color and 0xffffff)
                    while (hex2.length < 6)
                        hex2 = "0$hex2"
                    onChangeColor("#$hex2")
                }
                DiaUtils.showColorPicker(colorInt, ::onChange)
            }
            3->{
                // An empty tag and an empty string passed to onChangeColor mark the color as
                // cleared.
                colorView.setTag(R.id.TAG, "")
                colorView.visibility = View.GONE
                onChangeColor("")
            }
        }
    }
}
