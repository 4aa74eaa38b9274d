package cn.wellalix.page.web

import androidx.activity.ComponentDialog
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.interaction.InteractionSourceKt
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.WindowInsetsPadding_androidKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SurfaceKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.Dp
import app.text.ErrorLogger
import app.text.StrFormat
import java.io.Serializable
import kotlin.jvm.internal.Ref

class SheetContent(
    val first: Any,
    val second: Serializable,
    val third: Any,
    val fourth: Any,
    val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Kind 0 delegates to the secure-tips content. Any other kind builds a full-width box
        // holding a tap catcher and a bottom card.
        when (kind) {
            0 -> return WebPage.composeSecureTips(
                first as WebKt,
                second as String,
                third as WebPage,
                fourth as ComposeView,
                p1 as Composer?,
                p2 as Int
            )
            else -> {
                val callback = first as Function0<*>
                val flagRef = second as Ref.BooleanRef
                val dialog = third as ComponentDialog
                val content = fourth as Function3<*, *, *>
                val composer = p1 as Composer
                val changed = p2 as Int
                // When the changed bits report nothing new and skipping is allowed, the whole
                // group is skipped.
                if (!composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    composer.skipToGroupEnd()
                    return Unit
                }
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(
                        -1812605568,
                        changed,
                        -1,
                        "cn.obsavan.apps.utils.UpdateSheet.弹出卡片.<anonymous>.<anonymous>.<anonymous>.<anonymous> (UpdateSheet.kt:140)"
                    )
                }
                // The box spans the width and is padded above the navigation bar, so the card
                // never sits under it.
                val fillMaxWidth = WindowInsetsPadding_androidKt
                    .navigationBarsPadding(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f))
                val alignment = Alignment.Companion
                val maybeCachedBoxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getTopStart(), false)
                val hashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0).hashCode()
                val currentCompositionLocalMap = composer.getCurrentCompositionLocalMap()
                val materializeModifier = ComposedModifierKt.materializeModifier(composer, fillMaxWidth)
                val nodeCompanion = ComposeUiNode.Companion
                val constructor = nodeCompanion.getConstructor()
                // The applier is checked before any node is created.
                if (composer.getApplier() == null) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                // The node is created on first composition and reused on recomposition.
                if (composer.getInserting()) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                val updater = Updater.constructor_impl(composer)
                StrFormat.applyMeasurePolicy(nodeCompanion, updater, maybeCachedBoxMeasurePolicy, updater, currentCompositionLocalMap)
                Updater.set_impl(
                    updater,
                    materializeModifier,
                    ErrorLogger.applyCompositeKeyHash(nodeCompanion, updater, hashCode, updater)
                )

                val boxScopeInstance = BoxScopeInstance.INSTANCE
                // matchParentSize lets the tap catcher cover the whole box behind the card. With
                // Indication null, taps outside the card show no ripple, and the handler receives
                // callback, flagRef and dialog.
                val matchParentSize = boxScopeInstance.matchParentSize(Modifier.Companion)

                // The interaction source is remembered once, so the same instance survives
                // recompositions.
                var interactionSource = composer.rememberedValue()
                if (interactionSource == Composer.Companion.getEmpty()) {
                    interactionSource = InteractionSourceKt.MutableInteractionSource()
                    composer.updateRememberedValue(interactionSource)
                }

                // 点击卡片外的区域
                BoxKt.Box(
                    ClickableKt.clickable_O2vRcR0(
                        matchParentSize,
                        interactionSource as MutableInteractionSource?,
                        null as androidx.compose.foundation.Indication?,
                        true,
                        null as String?,
                        null as androidx.compose.ui.semantics.Role?,
                        androidx.compose.runtime.internal.a_2(callback, 2, flagRef, dialog)
                    ),
                    composer,
                    0
                )

                // 底部卡片
                val cardModifier = SizeKt.fillMaxWidth(
                    PaddingKt.padding_3ABfNKs(
                        boxScopeInstance
                            .align(Modifier.Companion, alignment.getBottomCenter()),
                        Dp.constructor_impl(16)
                    ),
                    1.0f
                )
                // The card sits at bottom centre, inset 16dp and full width within that inset,
                // with 18dp corners, no tonal elevation and a 10dp shadow.
                val cornerRadius = Dp.constructor_impl(18)
                val surfaceContent = androidx.compose.ui.tooling.c_2(content, 1, flagRef, dialog)
                SurfaceKt.Surface_T9BRK9s(
                    cardModifier,
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius),
                    MaterialTheme.INSTANCE.getColorScheme(composer, 6).getSurface_0d7_KjU(),
                    0L,
                    Dp.constructor_impl(0),
                    Dp.constructor_impl(10),
                    null as BorderStroke?,
                    ComposableLambdaKt.rememberComposableLambda(
                        1618450273,
                        true,
                        surfaceContent,
                        composer,
                        54
                    ) as Function2<Composer, Int, Unit>,
                    composer,
                    12804096,
                    72
                )

                // endNode must pair with startReusableNode above, or the composer's node stack is
                // left open.
                composer.endNode()
                // The trace end pairs with the start above and runs only while tracing.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
                return Unit
            }
        }
    }
}
