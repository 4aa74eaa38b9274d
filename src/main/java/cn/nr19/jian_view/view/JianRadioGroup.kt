/*
 * Exposes a RadioGroup to scripts and adds only gravity handling on top of the JianView defaults.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RadioGroup
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

@SuppressLint("ViewConstructor")
class JianRadioGroup(_c: Context) : RadioGroup(_c),JianView {
    override var ev = JianViewObjectData()

    override val typeName: String
        get() = "单选框组"

    /**
     * The tags 重力 and 对齐 both set gravity and return this. Any other tag falls through to the
     * interface default.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when(tag){
            "重力","对齐" -> {
                ul{
                    gravity = JianViewUtils.parseGravity(value)
                }
                return this
            }
        }
        return super.setPar(tag, value)
    }
}
