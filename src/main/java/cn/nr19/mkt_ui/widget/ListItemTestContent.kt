/*
 * Calls ListViewKt.listItemWithMove with the text ts and a modifier built by BackgroundKt.a from
 * SizeKt.a, w0_2.d and x1_2.a.
 */
package cn.nr19.mkt_ui.widget

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.m2_2
import androidx.compose.runtime.v2_2
import androidx.compose.ui.graphics.w0_2
import androidx.compose.ui.graphics.x1_2
import kotlin.reflect.full.a_2

internal class ListItemTestContent(
    private val changed: Int,
) : (Composer?, Int) -> Unit {
    override fun invoke(composer: Composer?, passedChanged: Int) {
        val changed = a_2.s(this.changed or 1)
        val impl = composer!!.o(-77014151)
        // With no argument slots, changed alone decides the bypass: it must be exactly 0 and
        // impl.r() must return true.
        if (changed == 0 && impl.r()) {
            impl.u()
        } else {
            impl.e(-970660396)
            var state = impl.f()
            // First composition: nothing remembered yet
            if (state == Composer.a_2.a) {
                state = m2_2.d("list", v2_2.a)
                impl.A(state)
            }
            impl.T(false)
            ListViewKt.listItemWithMove("ts", BackgroundKt.a(SizeKt.a, w0_2.d, x1_2.a), null, impl, 54, 4)
        }
        val endRestartGroup = impl.X()
        if (endRestartGroup != null) {
            // The copy carries only changed, since the entry has no other arguments.
            endRestartGroup.d = ListItemTestContent(changed)
        }
    }
}
