/*
 * An editor callback that shows the edited text in the row's R.id.value TextView, writes it into
 * eon under key, then asks outer to update item pos.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.view.View
import android.widget.TextView

import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.kr.editor.EditContent
import cn.obsavan.mbrowser.R

class QrTouchNavEdit3(private val view: View, private val eon: EONObj, private val key:String, private val outer: QrTouchNavData, private val pos: Int) : (EditContent) -> Unit {
    override fun invoke(it: EditContent) {
        val value = view.findViewById<TextView>(R.id.value)
        value.text = it.text

        // Empty text stores null rather than an empty EonE3.
        eon[key] = if(it.text.isNotEmpty()) EonE3(it.text) else null

        outer.updateItem(pos)
    }
}
