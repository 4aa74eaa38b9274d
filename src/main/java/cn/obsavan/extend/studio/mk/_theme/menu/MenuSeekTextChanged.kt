/*
 * Handles a typed size: parses it to an int, stores it under key in the node, moves the seek bar
 * to match, refreshes the shown description and notifies the factory.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NumNode

internal class MenuSeekTextChanged(
    private val eon: EONNode,
    private val key: String,
    private val v: View,
    private val seekValue: View,
    private val factory: MkSetupFactory,
) : (String) -> Unit {
    override fun invoke(it: String) {
        val i = StringUtils.toIntValue(it)
        eon.put(key, NumNode(i))
        // Reverses the seek scaling by integer division by 20, so 45 sets progress 2; a size of
        // zero or less puts the bar at 0.
        v.findViewById<SeekBar>(R.id.seek).progress = if (i <= 0) 0 else i / 20
        (seekValue as TextView).text = factory.describeSpecialSize(i)
        factory.notifyUpdate()
    }
}
