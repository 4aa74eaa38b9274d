/*
 * Starts a quiet MainActivity under Robolectric and builds a SearchTipsPage view on it. It then
 * sends raw DEL key events to the keyword field, to check that keys other than Enter edit the
 * text.
 */
package app.page.search

import android.view.KeyEvent
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.quietStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTipsPageTest {

    @After
    fun waitForBackground() = idleBackground()

    /** Keys other than Enter reach the field: a delete key removes the character before the cursor. */
    @Test
    fun aDeleteKeyEditsTheKeyword() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // getView builds the page's views, including the tdKeyword field used below.
        val page = SearchTipsPage().also { it.getView(activity) }

        page.tdKeyword.setText("ab")
        // The cursor is at 2, the end of "ab", so DEL removes b and leaves a.
        page.tdKeyword.setSelection(2)
        page.tdKeyword.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        page.tdKeyword.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        assertEquals("a", page.tdKeyword.text.toString())
    }
}
