/*
 * Emits the name through TextKt.b on a modifier built by SizeKt.c with 45 and then SizeKt.r, with
 * 10 padding at start and end. The change bits of name (bits 1-3) and modifier (bits 4-6) form a
 * dirty mask. The text is emitted unless that mask matches 0x12 and impl.r() is true, and a copy
 * with the same arguments is set on the restart group afterwards.
 */
package cn.nr19.mkt_ui.widget

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.c_2
import androidx.compose.ui.text.font.x_2
import kotlin.reflect.full.a_2

internal class ListItemT1Content(
    private val name: String,
    private val modifier: Modifier,
    private val changed: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(composer: Composer?, passedChanged: Int) {
        val name = this.name
        val modifier = this.modifier
        val changed = a_2.s(this.changed or 1)
        val impl = composer!!.o(-688112521)
        var dirty = changed
        if ((changed and 0xe) == 0) {
            dirty = (if (impl.I(name)) 0x4 else 0x2) or changed
        }
        // modifier's slot is bits 4-6: 0x20 when impl.I(modifier) is true, otherwise 0x10.
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (impl.I(modifier)) 0x20 else 0x10
        }
        // Example: 0x12 passes the mask, so the text is bypassed when impl.r() is true; 0x14 masks
        // to 0x10 and the text is emitted.
        if ((dirty and 0x5b) == 0x12 && impl.r()) {
            impl.u()
        } else {
            val fillMaxWidth = SizeKt.r(SizeKt.c(modifier, 45f), c_2.a_2.j, 2)
            val startPadding = 10f
            val endPadding = 10f
            // Only name's three bits reach the first flag word, ORed with 0x30000.
            TextKt.b(
                name,
                PaddingKt.j(
                    fillMaxWidth,
                    startPadding,
                    0.0f,
                    endPadding,
                    0.0f,
                    10
                ),
                0L,
                0L,
                null,
                x_2.f,
                null,
                0L,
                null,
                androidx.compose.ui.text.style.g_2(4),
                0L,
                2,
                false,
                1,
                0,
                null,
                null,
                impl,
                dirty and 0xe or 0x30000,
                3120,
                120284,
            )
        }
        val endRestartGroup = impl.X()
        if (endRestartGroup != null) {
            endRestartGroup.d = ListItemT1Content(name, modifier, changed)
        }
    }
}
