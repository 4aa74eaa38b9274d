/*
 * A (PageHost) -> Unit callback that keeps the debug view and a list position.
 */
package cn.wellalix.widget.elemDebug

import host.PageHost

private class PositionCallback(
    private val view: ElemDebugView,
    private val position: Int,
) : (PageHost) -> Unit {

    override fun invoke(it: PageHost) {
        throw NullPointerException()
    }
}
