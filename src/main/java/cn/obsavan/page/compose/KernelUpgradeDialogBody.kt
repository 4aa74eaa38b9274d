/*
 * Builds the upgrade sheet as a function object whose invoke forwards the caller's Composer and
 * change flags to body. fromResource selects the message string and also the first button's action
 * and label. The second button's action and label come from KernelSelectAction kind 0 and
 * LambdaSingletons.lambdaA. dialog and activity are only handed on to those actions.
 */
package cn.obsavan.page.compose

import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.obsavan.apps.App
import cn.obsavan.gecko.内核主版本
import cn.obsavan.gecko.编译期内核版本
import cn.obsavan.mbrowser.R

/**
 * Content of the old-kernel upgrade sheet (KernelUpgradeDialogContent puts it in MaterialTheme): the
 * installed kernel marker that no longer loads, then "upgrade" (from the bundled package when there
 * is one, else through the kernel download) and "switch to the system WebView".
 */
class KernelUpgradeDialogBody(
    private val maxHeight: Float,
    private val message: String,
    private val fromResource: Boolean,
    private val dialog: ComponentDialog,
    private val activity: AppCompatActivity,
) : (Composer, Int) -> Unit {

    /**
     * Height is capped at maxHeight dp, and unlike the kernel-select sheet nothing here scrolls.
     */
    private val body: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = maxHeight.dp)
                .clip(RoundedCornerShape(18.dp, 18.dp, 0.dp, 0.dp))
                .background(MaterialTheme.colorScheme.surface)
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            Text(App.getString2(R.string.更新内核), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // The string gets two arguments: message first, then the compile-time kernel's major
            // version followed by ".x". If 内核主版本 gives 120, the text reads "120.x".
            Text(
                App.getFormattedString(
                    if (fromResource) R.string.内核不可用_内置升级 else R.string.内核不可用_需下载,
                    message,
                    "${内核主版本(编译期内核版本)}.x",
                ),
                modifier = Modifier.padding(top = 10.dp, bottom = 18.dp),
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The casts only retype these objects. Each must already be a function of the stated
            // type, or composing the sheet throws ClassCastException.
            Button(
                onClick = InstallFromResourceAction(dialog, fromResource, activity) as () -> Unit,
                modifier = Modifier.fillMaxWidth(),
                content = UpgradeHintText(fromResource) as @Composable RowScope.() -> Unit,
            )
            // Both buttons fill the width, so the two choices stack as full-width rows.
            TextButton(
                onClick = KernelSelectAction(dialog, 0) as () -> Unit,
                modifier = Modifier.fillMaxWidth(),
                content = LambdaSingletons.lambdaA as @Composable RowScope.() -> Unit,
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) = (body as (Composer, Int) -> Unit)(composer, changed)
}
