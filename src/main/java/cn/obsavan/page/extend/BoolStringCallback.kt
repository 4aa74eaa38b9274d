/*
 * Forwards its arguments as a Boolean (true only for true) and a String or null.
 */
package cn.obsavan.page.extend

class BoolStringCallback(private val callback: androidx.compose.animation.core.b_2) : (Any?, Any?) -> Unit {
    override fun invoke(o1: Any?, o2: Any?) {
        callback.invoke(o1 == true, o2 as? String)
    }
}
