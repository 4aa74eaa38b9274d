/*
 * Builds a layout node from the modifier after SizeKt.a is applied, and emits the name inside it
 * through TextKt.b with a weight of 1.0 and 10 padding at start and end. The change bits of name
 * (bits 1-3) and modifier (bits 7-9) are merged into a dirty mask that decides whether any of this
 * runs. Inside the body the node is created through impl.B or reused through impl.y, then
 * Updater.b writes below and localMap into it before its contents are emitted. A copy with the
 * same arguments is stored on the restart group at the end.
 */
package cn.nr19.mkt_ui.widget

import androidx.activity.b_2
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.n0_2
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.d_2
import androidx.compose.runtime.e_2
import androidx.compose.runtime.z1_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.c_2
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.x_2
import kotlin.reflect.full.a_2

internal class ListItemMoveT2Content(
    private val name: String,
    private val msg: String,
    private val modifier: Modifier,
    private val changed: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(composer: Composer?, passedChanged: Int) {
        val name = this.name
        val msg = this.msg
        val modifier = this.modifier
        val changed = a_2.s(this.changed or 1)
        val impl = composer!!.o(2059750946)
        var dirty = changed
        if ((changed and 0xe) == 0) {
            // name's slot is bits 1-3: 0x4 when impl.I(name) is true, otherwise 0x2.
            dirty = (if (impl.I(name)) 0x4 else 0x2) or changed
        }
        if ((changed and 0x380) == 0) {
            // modifier's slot is bits 7-9 (mask 0x380), set to 0x100 or 0x80 in the same way.
            dirty = dirty or if (impl.I(modifier)) 0x100 else 0x80
        }
        // Mask 0x28b keeps bit 0 and the two upper bits of both slots; dirty 0x82 (name 0x2,
        // modifier 0x80) matches, while 0x84 masks to 0x80 and the body runs.
        if ((dirty and 0x28b) == 0x82 && impl.r()) {
            impl.u()
        } else {
            val filled = modifier.T(SizeKt.a)
            impl.e(693286680)
            val below = n0_2.a(f_2.a, c_2.a_2.i, impl)
            impl.e(-1323940314)
            val current = impl.P
            val localMap = impl.P()
            val factory = ComposeUiNode.Companion.b
            val materialized = androidx.compose.ui.layout.q_2.b(filled)
            // Building stops unless impl.a is a d_2; otherwise e_2.b() is called and a
            // NullPointerException is thrown.
            if (impl.a !is d_2) {
                e_2.b()
                throw NullPointerException()
            }
            impl.q()
            if (impl.O) {
                impl.B(factory)
            } else {
                impl.y()
            }
            Updater.b(impl, below, ComposeUiNode.Companion.f)
            Updater.b(impl, localMap, ComposeUiNode.Companion.e)
            val setCompositeKeyHash = ComposeUiNode.Companion.g
            // The compound key hash is written only when impl.O is true or impl.f() differs from
            // current, the value read before the node was started.
            if (impl.O || impl.f() != current) {
                android.support.v4.media.session.a_2.f(current, impl, current, setCompositeKeyHash)
            }
            b_2.b(0, materialized, z1_2(impl), impl, 2058660585)
            val fillMaxWidth = SizeKt.r(SizeKt.c(modifier, 45f), c_2.a_2.j, 2)
            // The weight is the constant 1.0f, so this check always passes; a weight at or below
            // zero would throw here.
            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight ${1.0f}; must be greater than zero")
            }
            val weighted = fillMaxWidth.T(LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true))
            val startPadding = 10f
            val endPadding = 10f
            // Only name's bits (dirty and 0xe) are forwarded, ORed with 0x30000; the flag words
            // 3120 and 120284 are constants.
            TextKt.b(
                name,
                PaddingKt.j(weighted, startPadding, 0.0f, endPadding, 0.0f, 10),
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
            androidx.compose.animation.d_2.c(impl, false, true, false, false)
        }
        // As in the sibling entries, the copy is stored in d only when impl.X() returns a non-null
        // object.
        val endRestartGroup = impl.X()
        if (endRestartGroup != null) {
            endRestartGroup.d = ListItemMoveT2Content(name, msg, modifier, changed)
        }
    }
}
