/*
 * Builds the kernel-select sheet as a function object. The Compose UI lives in body, and invoke
 * passes the caller's Composer and change flags straight to it, so the object can be handed
 * anywhere a (Composer, Int) -> Unit content is expected. maxHeight caps the sheet in dp, and
 * dialog is kept only so the close button can dismiss it.
 */
package cn.obsavan.page.compose

import androidx.activity.ComponentDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

/**
 * Content of the kernel-select sheet that DialogOrIntentHandler opens (ComposeLambda kind 1 puts it
 * in MaterialTheme): a title, [kernelSelectContent] scrolling within maxHeight dp, and a close button.
 */
class CoreSelectDialogContent(
    private val maxHeight: Float,
    private val dialog: ComponentDialog,
) : (Composer, Int) -> Unit {

    /**
     * Modifier order matters here. clip comes before background so the surface colour follows the
     * 18dp top corners, and padding comes last so the surface also fills the padded area.
     * navigationBarsPadding keeps the close button above the system navigation bar.
     */
    private val body: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = maxHeight.dp)
                .clip(RoundedCornerShape(18.dp, 18.dp, 0.dp, 0.dp))
                .background(MaterialTheme.colorScheme.surface)
                .navigationBarsPadding()
                .padding(horizontal = 14.dp, vertical = 12.dp),
        ) {
            Text(
                App.getString2(R.string.网页内核),
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // weight(1f, fill = false) lets the list take only the height it needs, yet shrink
            // when title, list and button together pass maxHeight, so the close button stays on
            // screen and the list scrolls instead.
            kernelSelectContent(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()))
            TextButton(
                onClick = { dialog.dismiss() },
                modifier = Modifier.align(Alignment.End),
            ) { Text(App.getString2(R.string.关闭)) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) = (body as (Composer, Int) -> Unit)(composer, changed)
}
