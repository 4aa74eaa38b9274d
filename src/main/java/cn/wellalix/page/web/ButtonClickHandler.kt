/*
 * Handles a dialog button click in one of two ways chosen by kind. Kind 0 answers an HTTP
 * authentication request using the text of two EditTexts. Any other kind passes the bound ref,
 * result and prompt, plus the dialog and button index, to
 * `GeckoWebKt$bindDelegates$4`.onButtonPromptClick.
 */
package cn.wellalix.page.web

import android.content.DialogInterface
import android.webkit.HttpAuthHandler
import android.widget.EditText
import cn.obsavan.page.web.gecko.`GeckoWebKt$bindDelegates$4`
import kotlin.jvm.internal.Ref
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession

class ButtonClickHandler(
    val first: Any,
    val kind: Int,
    val second: Any,
    val third: Any
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> {
                (first as HttpAuthHandler).proceed((second as EditText).text.toString(), (third as EditText).text.toString())
                di.dismiss()
            }
            else -> `GeckoWebKt$bindDelegates$4`.onButtonPromptClick(
                first as Ref.BooleanRef,
                second as GeckoResult<GeckoSession.PromptDelegate.PromptResponse>,
                third as GeckoSession.PromptDelegate.ButtonPrompt,
                di,
                i
            )
        }
    }
}
