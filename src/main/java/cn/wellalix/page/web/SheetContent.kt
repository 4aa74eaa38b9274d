/*
 * Supplies composable content chosen by kind. Kind 0 renders WebPage.composeSecureTips, and any
 * other kind renders a bottom card whose outer area and content both receive the flag ref and
 * dialog. invoke receives a Composer and change flags and runs the chosen body inside that
 * composition.
 */
package cn.wellalix.page.web

import androidx.activity.ComponentDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import java.io.Serializable
import kotlin.jvm.internal.Ref

class SheetContent(
    val first: Any,
    val second: Serializable,
    val third: Any,
    val fourth: Any,
    val kind: Int
) : (Any?, Any?) -> Any? {
    // Called as a composable lambda: p1 is the composer and p2 the change flags.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The body is built on every invoke, and the bound fields are cast inside it, so a wrong
        // kind for the bound arguments fails during composition.
        val body: @Composable () -> Unit = when (kind) {
            0 -> {
                { WebPage.composeSecureTips(first as WebKt, second as String, third as WebPage, fourth as ComposeView) }
            }
            else -> {
                { 弹出卡片(first as Function0<*>, second as Ref.BooleanRef, third as ComponentDialog, fourth) }
            }
        }
        @Suppress("UNCHECKED_CAST")
        (body as (Composer, Int) -> Unit).invoke(p1 as Composer, p2 as Int)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun 弹出卡片(callback: Function0<*>, flagRef: Ref.BooleanRef, dialog: ComponentDialog, content: Any) {
        // navigationBarsPadding keeps the card clear of the navigation bar. The back layer is
        // declared first, so the Surface is drawn over it.
        Box(Modifier.fillMaxWidth().navigationBarsPadding()) {
            // 点击卡片外的区域: no ripple, and the handler receives callback, flagRef and dialog.
            Box(
                Modifier.matchParentSize().clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { androidx.compose.runtime.internal.a_2(callback, 2, flagRef, dialog).invoke() }
            )
            // 底部卡片: bottom centre, inset 16dp, 18dp corners, no tonal elevation, 10dp shadow.
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
                shadowElevation = 10.dp,
                content = androidx.compose.ui.tooling.c_2(content, 1, flagRef, dialog) as @Composable () -> Unit,
            )
        }
    }
}
