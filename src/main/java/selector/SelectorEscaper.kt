package selector

import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import org.jsoup.parser.TokenQueue

/**
 * Turns an element's HTML (or just its opening tag, as the element tree shows it) into one CSS
 * selector step: tag, then #id, then each .class, with the names escaped for CSS. Text without an
 * element gives "".
 */
object SelectorEscaper {
    @JvmStatic
    fun escape(html: String): String {
        // The XML parser keeps any tag where it stands, so a lone <td> or <li> is not dropped.
        val element = Jsoup.parse(html, "", Parser.xmlParser()).children().firstOrNull() ?: return ""
        val selector = StringBuilder(element.tagName())
        if (element.id().isNotEmpty()) {
            selector.append('#').append(TokenQueue.escapeCssIdentifier(element.id()))
        }
        for (name in element.classNames()) {
            if (name.isNotEmpty()) selector.append('.').append(TokenQueue.escapeCssIdentifier(name))
        }
        return selector.toString()
    }
}
