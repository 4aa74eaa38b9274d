/*
 * Confirms a single-choice prompt when one row of a list dialog is tapped, using that row's item
 * id, and marks the dialog as already answered.
 */
package cn.obsavan.page.compose

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession.PromptDelegate.ChoicePrompt
import org.mozilla.geckoview.GeckoSession.PromptDelegate.PromptResponse

class ChoiceClickListener(
    val dismissed: Ref.BooleanRef,
    val result: GeckoResult<PromptResponse>,
    val prompt: ChoicePrompt,
    val choices: ArrayList<SelectableItem>,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // This is set before completing so the dismiss listener that shares this flag sees the
        // prompt as answered and does not complete the result a second time.
        dismissed.element = true
        result.complete(prompt.confirm(choices[i].itemId))
    }
}
