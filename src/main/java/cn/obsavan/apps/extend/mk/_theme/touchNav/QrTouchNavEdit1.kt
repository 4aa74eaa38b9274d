/*
 * A text-edit callback that stores the new string under key in eon, shows it in the row's
 * R.id.value TextView, then asks outer to update the item at pos.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.view.View
import android.widget.TextView

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.mbrowser.R

class QrTouchNavEdit1(private val eon: EONObj, private val key: String, private val view: View, private val outer: QrTouchNavData, private val pos: Int) : (String) -> Unit {
    override fun invoke(it: String) {
        eon[key] = it
        val value = view.findViewById<TextView>(R.id.value)
        value.text = it
        outer.updateItem(pos)
    }
}
