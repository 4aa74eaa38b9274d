/*
 * Emits a title row like the title-bar class: a padded, coloured row with the weighted single-line
 * title, but followed by a home icon of size 21 instead of a bordered row. The icon's vector is
 * built on first use and kept in u.f_2.a, so later calls skip the build. MuiTitle tests changed as
 * given. It applies the OR-with-1 and a_2.s step only in the function it hands on at the end.
 */
package cn.nr19.mkt_ui.widget

import androidx.activity.b_2
import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.VerticalAlignElement
import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.n0_2
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.o0_2
import androidx.compose.runtime.Updater
import androidx.compose.runtime.d_2
import androidx.compose.runtime.e_2
import androidx.compose.runtime.g_2
import androidx.compose.runtime.z1_2
import androidx.compose.ui.c_2
import androidx.compose.ui.graphics.i2_2
import androidx.compose.ui.graphics.w0_2
import androidx.compose.ui.graphics.x1_2
import androidx.compose.ui.h_2
import androidx.compose.ui.layout.q_2
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.x_2
import kotlin.reflect.full.a_2
import ob.m_2

fun MuiTitle(
      composer: g_2?,
      changed : Int
) {
      val composer = composer!!.o(1835981715)
      // changed is not adjusted here, so a caller passing 0, as TestvLambda does, gets the full
      // branch only when r() returns false.
      if (changed != 0 || !composer.r()) {
            val modifier = h_2.a_2.a
            val background = BackgroundKt.a(modifier, (composer.J(ColorSchemeKt.a) as o0_2).p, x1_2.a).T(SizeKt.a)
            val horizontalPadding = 10f
            val rowModifier = SizeKt.c(
                  PaddingKt.j(background, horizontalPadding, 0.0f, horizontalPadding, 0.0f, 10),
                  55f
            )
            // Title row
            composer.e(693286680)
            val measurePolicy = n0_2.a(f_2.a, c_2.a_2.i, composer)
            composer.e(-1323940314)
            val keyHash = composer.P
            val localMap = composer.P()
            val factory = ComposeUiNode.Companion.b
            val content = q_2.b(rowModifier)
            // As in the lambda classes, the applier must be a d_2 before the row's node is
            // started.
            if (composer.a !is d_2) {
                  e_2.b()
            }
            composer.q()
            if (composer.O) {
                  composer.B(factory)
            } else {
                  composer.y()
            }
            Updater.b(composer, measurePolicy, ComposeUiNode.Companion.f)
            Updater.b(composer, localMap, ComposeUiNode.Companion.e)
            val setKeyHash = ComposeUiNode.Companion.g
            // The setter runs only on a new node or when f() no longer matches keyHash.
            if (composer.O || composer.f() != keyHash) {
                  android.support.v4.media.session.a_2.f(keyHash, composer, keyHash, setKeyHash)
            }
            b_2.b(0, content, z1_2(composer), composer, 2058660585)
            // Title text
            val fontWeight = x_2.f
            val fontSize = a0.d_2.f(16)
            // Weight 1 with fill set lets the text take the width the icon leaves, pushing the
            // icon to the row's far end.
            val alignModifier: h_2 = VerticalAlignElement()
            val weight = 1.0f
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
            // Home icon, built once and cached
            var homeIcon = u.f_2.a
            // The null test means the vector is built only while u.f_2.a is empty; once stored, it
            // goes straight to IconKt.b.
            if (homeIcon == null) {
                  // The builder takes the name "Filled.Home" and four values of 24; all absolute
                  // path coordinates below, such as 10, 20 and 12, 3, lie within that range.
                  val builder = androidx.compose.ui.graphics.vector.c_2.a_2(
                        "Filled.Home",
                        24.0f,
                        24.0f,
                        24.0f,
                        24.0f,
                        false,
                        96
                  )
                  val fill = i2_2(w0_2.b)
                  val pathBuilder = androidx.compose.ui.graphics.vector.d_2()
                  pathBuilder.f(10.0f, 20.0f)
                  pathBuilder.g(-6.0f)
                  pathBuilder.c(4.0f)
                  pathBuilder.g(6.0f)
                  pathBuilder.c(5.0f)
                  pathBuilder.g(-8.0f)
                  pathBuilder.c(3.0f)
                  pathBuilder.d(12.0f, 3.0f)
                  pathBuilder.d(2.0f, 12.0f)
                  pathBuilder.c(3.0f)
                  pathBuilder.g(8.0f)
                  pathBuilder.a()
                  // pathBuilder.a is added to builder with the solid fill, and builder.b() yields
                  // the vector that is then cached.
                  androidx.compose.ui.graphics.vector.c_2.a_2.a(builder, pathBuilder.a, fill)
                  homeIcon = builder.b()
                  u.f_2.a = homeIcon
            }
            val iconSize = 21f
            // The same value 21 goes to SizeKt.p and SizeKt.c, and the null content description
            // leaves the icon without a spoken label.
            IconKt.b(
                  homeIcon,
                  null,
                  SizeKt.c(SizeKt.p(modifier, iconSize), iconSize).T(VerticalAlignElement()),
                  0L,
                  composer,
                  48,
                  8
            )
            // A single closing call ends the one row, after both the text and the icon.
            androidx.compose.animation.d_2.c(composer, false, true, false, false)
      } else {
            composer.u()
      }
      val endRestartGroup = composer.X()
      // The restart lambda calls MuiTitle again with changed OR 1 passed through a_2.s, the
      // adjustment the lambda classes make.
      endRestartGroup?.d = { restartComposer: g_2?, _: Int ->
            MuiTitle(restartComposer, a_2.s(changed or 1))
      }
}
