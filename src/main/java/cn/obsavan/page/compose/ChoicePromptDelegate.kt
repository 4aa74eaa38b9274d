/*
 * Answers GeckoView choice prompts with an AlertDialog built on the context of the host's 对话框,
 * then completes a GeckoResult with the user's answer. The items placed in leaves become the
 * dialog labels. MULTIPLE prompts get checkboxes with OK and Cancel buttons, and every other type
 * gets a plain tappable list handled by ChoiceClickListener. A shared BooleanRef records that a
 * button or row already answered, so the dismiss listener dismisses the prompt only when the
 * dialog closes some other way.
 */
package cn.obsavan.page.compose

import android.app.AlertDialog
import kotlin.jvm.internal.Ref
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSession.PromptDelegate.ChoicePrompt
import org.mozilla.geckoview.GeckoSession.PromptDelegate.PromptResponse

/**
 * 轻量 ChoicePrompt Delegate：在 ExtensionPopupState 对话框的上下文中用 AlertDialog 展示选择框
 */
class ChoicePromptDelegate(
    val host: ExtensionPopupState,
) : GeckoSession.PromptDelegate {
    override fun onChoicePrompt(
        session: GeckoSession,
        prompt: ChoicePrompt,
    ): GeckoResult<PromptResponse> {
        val result = GeckoResult<PromptResponse>()
        // Without a host dialog there is no context to show in, so the prompt is dismissed at once
        // instead of being left pending.
        val context = host.对话框?.context ?: return GeckoResult.fromValue(prompt.dismiss())

        // 收集选项
        val leaves = ArrayList<SelectableItem>()
        ExtensionPopupState.收集(leaves, prompt.choices)
        // If nothing ended up in leaves, there is nothing to pick, so the prompt is dismissed
        // immediately.
        if (leaves.isEmpty()) {
            return GeckoResult.fromValue(prompt.dismiss())
        }
        val dismissed = Ref.BooleanRef()
        val labels = leaves.map { it.label }.toTypedArray()
        val builder = AlertDialog.Builder(context)
        // Blank strings count as absent. A title of " " with the message "Pick one" shows "Pick
        // one", and if both are blank or null no title is set.
        val title = prompt.title?.takeIf { it.isNotBlank() } ?: prompt.message?.takeIf { it.isNotBlank() }
        if (title != null) {
            builder.setTitle(title)
        }
        when (prompt.type) {
            ChoicePrompt.Type.MULTIPLE -> {
                // Starts from each item's selected flag and is updated on every toggle, so OK
                // reports the final state. With items A (selected) and B, ticking B confirms
                // [A.itemId, B.itemId] in list order.
                val checked = BooleanArray(leaves.size) { leaves[it].selected }
                builder.setMultiChoiceItems(labels, checked) { _, which, isChecked ->
                    checked[which] = isChecked
                }
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        dismissed.element = true
                        val selected = ArrayList<String>()
                        for (i in checked.indices) {
                            if (checked[i]) selected.add(leaves[i].itemId)
                        }
                        result.complete(prompt.confirm(selected.toTypedArray()))
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        dismissed.element = true
                        result.complete(prompt.dismiss())
                    }
            }
            else -> {
                builder.setItems(labels, ChoiceClickListener(dismissed, result, prompt, leaves))
            }
        }
        // Runs whenever the dialog closes, including after OK, Cancel or a row tap. The flag keeps
        // the same result from being completed twice.
        builder.setOnDismissListener {
            if (!dismissed.element) result.complete(prompt.dismiss())
        }
        builder.show()
        // Returned while still pending; a dialog callback completes it later.
        return result
    }
}
