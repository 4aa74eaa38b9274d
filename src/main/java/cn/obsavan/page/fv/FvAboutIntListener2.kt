/*
 * Object for an Int-to-Unit function whose invoke returns without acting.
 */
package cn.obsavan.page.fv

internal object FvAboutIntListener2:Function1<Int,Unit> {
    override fun invoke(p1: Int) {
    }
}
