/*
 * Opens the details flag when a switch is needed; false never collapses it.
 */
package cn.obsavan.page.compose

import androidx.compose.runtime.MutableState

internal fun expandFirefoxDetailsIfNeeded(
    needsEngineSwitch: Boolean,
    firefoxDetailsExpanded: MutableState<Boolean>
) {
    if (needsEngineSwitch) {
        firefoxDetailsExpanded.value = true
    }
}
