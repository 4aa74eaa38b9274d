/*
 * Mutable boxed Int, starting at zero, whose toString adds its hash code in hexadecimal.
 */
package androidx.compose.runtime.internal

internal class IntRef(var element: Int = 0) {
    override fun toString() = "IntRef(element = $element)@" + hashCode().toString(16)
}
