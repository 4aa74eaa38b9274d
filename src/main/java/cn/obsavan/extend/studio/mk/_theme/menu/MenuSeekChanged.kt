/*
 * Turns a seek bar step into a size, shows its description in the given text view, stores it as a
 * number under key in the node and notifies the factory.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.widget.TextView
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NumNode

internal class MenuSeekChanged(
    private val min: Int,
    private val factory: MkSetupFactory,
    private val eon: EONNode,
    private val key: String,
) : (Int, TextView) -> Unit {
    override fun invoke(v: Int, seekValueTextView: TextView) {
        // Positive seek steps are scaled by 20
        val px = (v.plus(min)).let {
            if (it > 0) it * 20 else it
        }
        seekValueTextView.text = factory.describeSpecialSize(px)
        eon.put(key, NumNode(px))
        factory.notifyUpdate()
    }
}
