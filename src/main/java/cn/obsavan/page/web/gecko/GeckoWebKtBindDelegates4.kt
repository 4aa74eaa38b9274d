package cn.obsavan.page.web.gecko

import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession

/** Answers a page's text prompt with the text the user entered. */
object GeckoWebKtBindDelegates4 {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun confirmText(result: GeckoResult<*>, prompt: GeckoSession.PromptDelegate.TextPrompt, text: String): Any {
        (result as GeckoResult<GeckoSession.PromptDelegate.PromptResponse>).complete(prompt.confirm(text))
        return Unit
    }
}
