/*
 * Narrows a two-text callback to one that receives only the first text.
 */
package cn.obsavan.apps.utils

private class InputSingleTextAdapter(private val listener: (String) -> Unit) : (String, String) -> Unit {
    override fun invoke(td0: String, td1: String) {
        listener.invoke(td0)
    }
}
