package cn.obsavan.apps.utils

/**
 * This is a stateless singleton, so every caller shares the one instance.
 */
object TextNoopAction:(Int) -> Unit {
    // Default listener that ignores the clicked button
    override fun invoke(it: Int) {
    }
}
