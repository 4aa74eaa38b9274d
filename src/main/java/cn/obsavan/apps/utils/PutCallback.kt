/*
 * Adapts a four-field callback to a two-field one, passing only td0 and td1 and dropping td2 and
 * td3.
 */
package cn.obsavan.apps.utils

class PutCallback(
    private val listener: (String, String) -> Unit
): (String, String, String, String) -> Unit {
    override fun invoke(td0: String, td1: String, td2: String, td3: String, ) {
        listener.invoke(td0, td1)
    }
}
