/*
 * Adapts the five-value input result to a three-text callback, dropping td3 and the checked flag.
 */
package cn.obsavan.apps.utils

private class InputThreeTextAdapter(private val listener: (String, String, String) -> Unit) :
    (String, String, String, String, Boolean) -> Unit {
    override operator fun invoke(td0: String, td1: String, td2: String, td3: String, checked: Boolean) {
        listener.invoke(td0, td1, td2)
    }
}
