/*
 * Stores one composable lambda that shows a fixed text label inside a row-scoped content slot.
 */
package cn.obsavan.page.nv

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ComposableSingletons {

    /**
     * Because this is an object, the lambda is created once and every caller shares that same
     * instance.
     */
    object NvDownloadKt {

        // Content of the download settings button
        @JvmField
        val lambda_44924276: @Composable RowScope.() -> Unit = {
            Text("\u4e0b\u8f7d\u8bbe\u7f6e")
        }
    }
}
