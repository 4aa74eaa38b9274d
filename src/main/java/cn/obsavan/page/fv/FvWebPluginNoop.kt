/*
 * An (Int) -> Unit that ignores its argument and does nothing.
 */
package cn.obsavan.page.fv

object FvWebPluginNoop : (Int) -> Unit {
    override fun invoke(value: Int) {}
}
