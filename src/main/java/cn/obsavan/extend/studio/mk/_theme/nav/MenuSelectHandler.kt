/*
 * Turns the index picked from the add menu into a new item on the QrNavLayout. Index 0 adds a
 * button with a preset weight, icon size and icon. Index 1 adds a search box with a preset weight,
 * font size and left alignment. Index 2 opens a list picker at the view's screen position and adds
 * a button built from the picked item.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.view.View

import cn.obsavan.apps.utils.Widget
import app.files.ViewHelper
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E3Node

class MenuSelectHandler(private val view: View, private val layout: QrNavLayout):(Int) -> Unit {
    override fun invoke(index: Int) {
        when(index) {
            0 -> {
                val eon = EON()
                eon["权重"] = 1
                eon["图标大小"] = 10
                eon["图标"] = "img:caidan"

                layout.addButton(eon)
            }
            1 -> {
                val eon = EON()
                eon["权重"] = 3
                eon["字体大小"] = 15
                eon["文本对齐"] = "左"

                layout.addSearch(eon)
            }
            2 -> {
                val x = ViewHelper.getScreenX(view)
                val y = ViewHelper.getScreenY(view)
                Widget.selectListItem(x, y.toFloat()) { item ->
                    val eon = EON()
                    eon["图标"] = item.img
                    // A "点击" value is carried over only when it is a String, wrapped as an E3Node.
                    // Any other value is dropped, and the button then has no click entry.
                    val d = item.getData("点击")
                    if (d != null && d is String) {
                        eon["点击"] = E3Node(d)
                    }


                    layout.addButton(eon)
                }
            }
        }
    }
}
