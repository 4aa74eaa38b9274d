/*
 * Same adaptation as NumInputLambda1: only td0 reaches listener, and td1 is discarded.
 */
package cn.obsavan.apps.utils

import kotlin.jvm.internal.Lambda

internal class NumInputLambda2(
    private val listener: (String) -> Unit
) : Lambda<Unit>(2), (String, String) -> Unit {
    override fun invoke(td0: String, td1: String) {
        listener.invoke(td0)
    }
}
