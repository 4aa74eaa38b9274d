/*
 * A (Boolean) -> Unit callback that holds the debug view, the adPatentElem flag and an element
 * node. Its body runs only when the argument is true.
 */
package cn.wellalix.widget.elemDebug

import elem.ElemNode

private class AdPatentToggleCallback(
    private val view: ElemDebugView,
    private val adPatentElem: Boolean,
    private val node: ElemNode,
) : (Boolean) -> Unit {

    override fun invoke(isSelect: Boolean) {
        if (isSelect) {
            throw NullPointerException()
        }
    }
}
