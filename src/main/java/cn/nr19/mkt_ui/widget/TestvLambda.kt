/*
 * Composable lambda that runs the same changed-bit adjustment and branch as the title-bar class,
 * calls MuiTitle with 0, and hands on a fresh instance of itself.
 */
package cn.nr19.mkt_ui.widget

import androidx.compose.runtime.g_2
import kotlin.jvm.internal.Lambda
import kotlin.reflect.full.a_2

internal class TestvLambda(private val changed: Int) : Lambda<Unit>(2), (g_2?, Int) -> Unit {
      override fun invoke(composer: g_2?, force: Int) {
            val updatedChanged = a_2.s(changed or 1)
            val composer = composer!!.o(-340584126)
            if (updatedChanged != 0 || !composer.r()) {
                  MuiTitle(composer, 0)
            } else {
                  composer.u()
            }
            val endRestartGroup = composer.X()
            endRestartGroup?.d = TestvLambda(updatedChanged)
      }
}
