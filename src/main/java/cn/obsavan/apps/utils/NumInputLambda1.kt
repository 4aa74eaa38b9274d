/*
 * Adapts a two-string callback to a one-string listener, forwarding only the first string.
 */
package cn.obsavan.apps.utils

import kotlin.jvm.internal.Lambda

internal class NumInputLambda1(
    private val listener: (String) -> Unit
) : Lambda<Unit>(2), (String, String) -> Unit {
    override fun invoke(td0: String, td1: String) {
      listener.invoke(td0)
    }
}
