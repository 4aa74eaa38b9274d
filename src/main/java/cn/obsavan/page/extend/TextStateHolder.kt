/*
 * Pairs a mutable text state with an index; toString prints both compactly.
 */
package cn.obsavan.page.extend

import androidx.compose.runtime.MutableState

data class TextStateHolder(val state: MutableState<String>, val index: Int) {
    override fun toString(): String = "TS(a=$state, b=$index)"
}
