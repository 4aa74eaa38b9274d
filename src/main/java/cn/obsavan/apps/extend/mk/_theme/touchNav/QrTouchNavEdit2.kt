/*
 * A seek-bar callback that adds min to the progress before showing and storing it, so progress 10
 * with min 5 gives 15, then updates item pos.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.widget.TextView

import cn.obsavan.apps.extend.eon.eonobj.EONObj

class QrTouchNavEdit2(private val min: Int, private val eon: EONObj,private val key:String,private val outer: QrTouchNavData, private val pos: Int) :
    (Int, TextView) -> Unit {
    override fun invoke(percent: Int, seekValueTextView: TextView) {
        val percentInt = percent + min
        seekValueTextView.text = "$percentInt"
        eon[key] = percentInt
        outer.updateItem(pos)
    }
}
