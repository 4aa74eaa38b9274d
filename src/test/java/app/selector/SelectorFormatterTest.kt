package app.selector

import org.junit.Assert.assertEquals
import org.junit.Test

class SelectorFormatterTest {
    // Rows of the formatted HTML tree are element titles (their opening tag), text or comments.
    @Test
    fun elementTitleBecomesSelector() {
        assertEquals("div#main", SelectorFormatter.format("<div class=\"a b\" id=\"main\">"))
        assertEquals("li.item.active", SelectorFormatter.format("<li class=\" item  active \"><a class=\"x\">t</a></li>"))
        assertEquals("span", SelectorFormatter.format("<span>text</span>"))
    }

    @Test
    fun textAndCommentRowsGiveNothing() {
        assertEquals("", SelectorFormatter.format("plain text"))
        assertEquals("", SelectorFormatter.format("<!-- note -->"))
    }
}
