/*
 * Writes each string it receives into the given TextView as its text.
 */
package cn.wellalix.widget.elemDebug

import android.widget.TextView

internal class DebugCodeSetter(private val inputCode: TextView) : (String) -> Unit {

    override fun invoke(it: String) {
        inputCode.text = it
    }
}
