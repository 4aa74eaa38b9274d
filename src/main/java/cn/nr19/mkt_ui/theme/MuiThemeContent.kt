/*
 * Wraps a content lambda in MaterialThemeKt.a with a dark or light colour scheme, rounded corner
 * shapes and the app typography. The caller's change bits and default flags are first merged into
 * a dirty mask, which decides whether the body runs. Afterwards a copy holding the resolved
 * arguments is stored on the restart group.
 */
package cn.nr19.mkt_ui.theme

import android.content.res.Configuration
import androidx.compose.material3.MaterialThemeKt
import androidx.compose.material3.t3_2
import androidx.compose.runtime.Composer
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import kotlin.reflect.full.a_2
import shape.CornerShapes

internal class MuiThemeContent(
    private val darkTheme: Boolean,
    private val content: (Composer, Int) -> Unit,
    private val changed: Int,
    private val defaultFlags: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(composer: Composer?, passedChanged: Int) {
        var darkTheme = this.darkTheme
        val content = this.content
        val changed = a_2.s(this.changed or 1)
        val default = defaultFlags
        val lightScheme = ThemeColors.LightColorScheme
        val impl = composer!!.o(565839916)
        var dirty = changed
        if ((changed and 0xe) == 0) {
            // darkTheme's slot is bits 1-3: 0x4 when default bit 1 is clear and impl.c(darkTheme)
            // is true, otherwise 0x2.
            dirty = (if ((default and 1) == 0 && impl.c(darkTheme)) 0x4 else 0x2) or changed
        }
        if ((default and 2) != 0) {
            dirty = dirty or 0x30
        } else if ((changed and 0x70) == 0) {
            dirty = dirty or if (impl.k(content)) 0x20 else 0x10
        }
        // Example: darkTheme slot 0x2 and content slot 0x10 give 0x12, which passes the 0x5b mask
        // unchanged; a 0x4 or 0x20 slot breaks the match.
        if ((dirty and 0x5b) == 0x12 && impl.r()) {
            impl.u()
        } else {
            impl.q0()
            if ((changed and 1) != 0 && !impl.b0()) {
                impl.u()
                if ((default and 1) != 0) {
                    dirty = dirty and 0xe.inv()
                }
            } else if ((default and 1) != 0) {
                // No darkTheme given: follow the system night mode
                darkTheme = ((impl.J(AndroidCompositionLocals_androidKt.a) as Configuration).uiMode and 0x30) == 0x20
                // The darkTheme slot is cleared once the value comes from the default; for example
                // uiMode 0x21 masks to 0x20 and gives dark, while 0x11 gives light.
                dirty = dirty and 0xe.inv()
            }
            impl.U()
            val colors = if (darkTheme) ThemeColors.DarkColorScheme else ThemeColors.LightColorScheme
            val shapes = t3_2(CornerShapes.rounded(5), 27)
            val typography = AppTypography.typography
            // Shifting left by 6 moves content's bits 4-6 to bits 10-12, the slot of the fourth
            // argument, so 0x20 becomes 0x800; 0x180 is ORed in as a fixed value.
            MaterialThemeKt.a(
                colors,
                shapes,
                typography,
                content,
                impl,
                dirty shl 6 and 0x1c00 or 0x180,
                0,
            )
        }
        val endRestartGroup = impl.X()
        if (endRestartGroup != null) {
            // Recomposition runs this block again with the same arguments
            endRestartGroup.d = MuiThemeContent(darkTheme, content, changed, default)
        }
    }
}
