/*
 * Builds a title bar in Compose. It is a row sized with 55, padded 10 at start and end, and filled
 * with colour p from the scheme. The row holds a weighted single-line title text and, after it, an
 * empty row with a border and size 26. The class is a two-argument lambda, and each invoke runs
 * one pass. That pass starts the outer row, emits the text, starts the inner row and ends with two
 * matching closing calls. It then hands a fresh instance with the adjusted changed value to the
 * object X() returns.
 */
package cn.nr19.mkt_ui.widget

import androidx.activity.b_2
import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.layout.IntrinsicKt
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.VerticalAlignElement
import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.n0_2
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.o0_2
import androidx.compose.runtime.Updater
import androidx.compose.runtime.d_2
import androidx.compose.runtime.g_2
import androidx.compose.runtime.z1_2
import androidx.compose.ui.c_2
import androidx.compose.ui.graphics.i2_2
import androidx.compose.ui.graphics.x1_2
import androidx.compose.ui.h_2
import androidx.compose.ui.layout.q_2
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.x_2
import kotlin.jvm.internal.Lambda
import kotlin.reflect.full.a_2
import ob.m_2

internal class MuiAppTitleViewContent(private val changed: Int) : Lambda<Unit>(2), (g_2?, Int) -> Unit {
      override fun invoke(composer: g_2?, force: Int) {
            // OR-ing with 1 sets the lowest bit before a_2.s sees it: changed 0 becomes 1, 6
            // becomes 7, and an odd value passes unchanged.
            val updatedChanged = a_2.s(changed or 1)
            val composer = composer!!.o(395264423)
            // The body is emitted when updatedChanged is non-zero or r() returns false; otherwise
            // the else branch only calls u().
            if (updatedChanged != 0 || !composer.r()) {
                  val modifier = h_2.a_2.a
                  val colorScheme = ColorSchemeKt.a
                  val background = BackgroundKt.a(modifier, (composer.J(colorScheme) as o0_2).p, x1_2.a).T(SizeKt.a)
                  val horizontalPadding = 10f
                  // Padding is 10 at start and end and 0 at top and bottom, so the content gets
                  // the row's width minus 20; SizeKt.c then applies 55.
                  val rowModifier = SizeKt.c(
                      PaddingKt.j(background, horizontalPadding, 0.0f, horizontalPadding, 0.0f, 10),
                      55f
                  )
                  // Outer row
                  composer.e(693286680)
                  // Kept in locals because the inner row builds its own measure policy from the
                  // same arrangement and alignment.
                  val arrangement = f_2.a
                  val verticalAlignment = c_2.a_2.i
                  val measurePolicy = n0_2.a(arrangement, verticalAlignment, composer)
                  composer.e(-1323940314)
                  val keyHash = composer.P
                  val localMap = composer.P()
                  val factory = ComposeUiNode.Companion.b
                  val content = q_2.b(rowModifier)
                  val applier = composer.a
                  // The applier must be a d_2; if it is not, e_2.b() is called before any node is
                  // started.
                  if (applier !is d_2) {
                        androidx.compose.runtime.e_2.b()
                  }
                  composer.q()
                  if (composer.O) {
                        composer.B(factory)
                  } else {
                        composer.y()
                  }
                  val setMeasurePolicy = ComposeUiNode.Companion.f
                  Updater.b(composer, measurePolicy, setMeasurePolicy)
                  val setLocalMap = ComposeUiNode.Companion.e
                  Updater.b(composer, localMap, setLocalMap)
                  val setKeyHash = ComposeUiNode.Companion.g
                  // The key-hash setter runs only when O is set or f() no longer matches keyHash,
                  // so an unchanged hash is not written again.
                  if (composer.O || composer.f() != keyHash) {
                        android.support.v4.media.session.a_2.f(keyHash, composer, keyHash, setKeyHash)
                  }
                  b_2.b(0, content, z1_2(composer), composer, 2058660585)
                  // Title text
                  val fontWeight = x_2.f
                  val fontSize = a0.d_2.f(16)
                  // The alignment element is chained with weight 1 and fill set, so the text takes
                  // the row's leftover width and the bordered row sits after it.
                  val alignModifier: h_2 = VerticalAlignElement()
                  val weight = 1.0f
                  // weight is the constant 1.0, so this check always passes; a zero or negative
                  // weight would throw before any text is emitted.
                  if (!(weight > 0.0)) {
                        throw IllegalArgumentException("invalid weight $weight; must be greater than zero")
                  }
                  TextKt.b(
                      "设置",
                      alignModifier.T(LayoutWeightElement(m_2.f(weight, Float.MAX_VALUE), true)),
                      0L,
                      fontSize,
                      null,
                      fontWeight,
                      null,
                      0L,
                      null,
                      null,
                      0L,
                      1,
                      false,
                      1,
                      0,
                      null,
                      null,
                      composer,
                      199686,
                      3120,
                      120788
                  )
                  // Bordered inner row
                  val boxModifier = SizeKt.c(IntrinsicKt.c(modifier, IntrinsicSize.Max), 26f)
                  val borderColor = (composer.J(colorScheme) as o0_2).q
                  val shape = r.h_2.a(13)
                  val brush = i2_2(borderColor)
                  // The border is 1 wide, drawn with a solid brush of the scheme's q colour in the
                  // shape built from 13, which is half of the 26 given to SizeKt.c.
                  val borderedModifier = boxModifier.T(BorderModifierNodeElement(1f, brush, shape))
                  composer.e(693286680)
                  val innerMeasurePolicy = n0_2.a(arrangement, verticalAlignment, composer)
                  composer.e(-1323940314)
                  val innerKeyHash = composer.P
                  val innerLocalMap = composer.P()
                  val innerContent = q_2.b(borderedModifier)
                  if (applier !is d_2) {
                        androidx.compose.runtime.e_2.b()
                  }
                  composer.q()
                  if (composer.O) {
                        composer.B(factory)
                  } else {
                        composer.y()
                  }
                  Updater.b(composer, innerMeasurePolicy, setMeasurePolicy)
                  Updater.b(composer, innerLocalMap, setLocalMap)
                  if (composer.O || composer.f() != innerKeyHash) {
                        android.support.v4.media.session.a_2.f(innerKeyHash, composer, innerKeyHash, setKeyHash)
                  }
                  b_2.b(0, innerContent, z1_2(composer), composer, 2058660585)
                  // Two identical closing calls end the inner row and then the outer row; the
                  // inner row gets no children in between.
                  androidx.compose.animation.d_2.c(composer, false, true, false, false)
                  androidx.compose.animation.d_2.c(composer, false, true, false, false)
            } else {
                  composer.u()
            }
            val endRestartGroup = composer.X()
            // Only when X() returns an object does its d field get a new instance built from
            // updatedChanged; a later run ORs 1 into that already odd value.
            endRestartGroup?.d = MuiAppTitleViewContent(updatedChanged)
      }
}
