package cn.wellalix.widget.CodeFormat

import app.code.TreeHighlighter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The code tree of the source views: rows open and close under their parent, and a row's text
 * holds all of its children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CodeFormatListViewTest {

    @Test
    fun htmlRowsOpenCloseAndGiveTheirSource() {
        val view = CodeFormatListView(RuntimeEnvironment.getApplication())
        view.setData(TreeHighlighter.parseHtml("<div><p>a</p><p>b</p></div>"))
        assertEquals(1, view.items.size)

        view.expand(0)
        assertEquals(3, view.items.size)
        assertEquals("1-2", view.items[2].path)

        // closing a row drops the opened rows under it, and a selection among them
        view.select(2)
        view.collapse(0)
        assertEquals(1, view.items.size)
        assertEquals(-1, view.curSelectPosition)

        assertEquals("<div>\n <p>a</p>\n <p>b</p>\n</div>", view.getText(0))
    }

    @Test
    fun jsonRowsShowEveryKindOfValue() {
        val view = CodeFormatListView(RuntimeEnvironment.getApplication())
        view.setData(TreeHighlighter.parseText("{\"a\":1.5,\"b\":12345678901,\"c\":null,\"d\":true}"))
        assertEquals(
            listOf("\"a\"：1.5", "\"b\"：12345678901", "\"c\"：null", "\"d\"：true"),
            view.items.map { it.title.toString() }
        )
    }
}
