/*
 * Turns a picked tag position into its string, stores it under key in the factory's EON object,
 * then fires the factory's change callback.
 */
package cn.obsavan.apps.extend.mk.tools

import android.view.View

internal class TagSelectListener(
    private val factory: MkSetupFactory,
    private val key: String,
    private val tags: Array<out String>,
) : (View, Int) -> Unit {
    override fun invoke(it: View, position: Int) {
        factory.eon.put(key, tags[position])
        factory.notifyChanged()
    }

}
