package selector

import org.junit.Assert.assertEquals
import org.junit.Test

class SelectorEscaperTest {
    @Test
    fun elementBecomesTagIdAndClasses() {
        // The element tree shows only the opening tag; id comes before the classes.
        assertEquals("div#main.a.b", SelectorEscaper.escape("<div class=\"a b\" id=\"main\">"))
        // A cell outside any table is kept, and CSS-special characters in names are escaped.
        assertEquals("td.x\\:y", SelectorEscaper.escape("<td class=\"x:y\">1</td>"))
    }

    @Test
    fun textWithoutElementGivesEmpty() {
        assertEquals("", SelectorEscaper.escape("just text"))
    }
}
