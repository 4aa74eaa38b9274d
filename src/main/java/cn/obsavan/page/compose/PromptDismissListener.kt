/*
 * Completes a GeckoView prompt result when its Android dialog is dismissed. For kind 0 it
 * completes a choice prompt with that prompt's dismiss response. Any other kind passes the shared
 * flag, result, button prompt and dialog to dismissButtonPrompt.
 */
package cn.obsavan.page.compose

import android.content.DialogInterface
import cn.obsavan.page.web.gecko.`GeckoWebKt$bindDelegates$4`
import kotlin.jvm.internal.Ref
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession

// kind 为 0 时处理选择提示框，其余情况处理按钮提示框
class PromptDismissListener(
    val handled: Ref.BooleanRef,
    val result: GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
    val prompt: GeckoSession.PromptDelegate.BasePrompt,
    val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        when (kind) {
            0 -> {
                // Kind 0 requires a ChoicePrompt; any other prompt type throws ClassCastException
                // here.
                val cp = prompt as GeckoSession.PromptDelegate.ChoicePrompt
                // A set shared flag means the result was already answered, so dismissal leaves it
                // alone.
                if (!handled.element) result.complete(cp.dismiss())
            }
            else -> `GeckoWebKt$bindDelegates$4`.dismissButtonPrompt(
                handled,
                result,
                (prompt as GeckoSession.PromptDelegate.ButtonPrompt),
                di
            )
        }
    }
}
