/*
 * Stores a chosen string under key in the factory's EON object, shows it in the row's value
 * TextView, then fires the factory's change callback.
 */
package cn.obsavan.apps.extend.mk.tools

import android.view.View
import android.widget.TextView
import cn.obsavan.mbrowser.R

internal class ImageSelectListener(
    private val factory: MkSetupFactory,
    private val key: String,
    private val value: View,
) : (String) -> Unit {
    override fun invoke(result: String) {
        factory.eon.put(key, result)
        value.findViewById<TextView>(R.id.value).text = result
        factory.uplistener()
    }

}
