/*
 * Callback that does nothing, passed where a completion action is required.
 */
package cn.obsavan.page.fv

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
