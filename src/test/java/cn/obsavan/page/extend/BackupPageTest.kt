/*
 * A Robolectric test that starts MainActivity quietly, routes to m:set-backups and finds the
 * BookmarkCard in whichever fragment's view holds it. It then clicks the card's hide button twice
 * and checks that the card's frame goes to GONE and then back to VISIBLE.
 */
package cn.obsavan.page.extend

import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find
import android.view.View
import app.action2.UrlRouter
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground

/** 数据备份 (`m:set-backups`): a card's 隐藏 folds it, and a second tap opens it again. */
@RunWith(RobolectricTestRunner::class)
class BackupPageTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun hideFoldsAndOpensTheCard() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        UrlRouter.openInApp("m:set-backups")
        idle()
        // Every fragment's view is searched because the card may sit in any of them;
        // firstNotNullOf throws if none of them holds a BookmarkCard.
        val card = activity.supportFragmentManager.fragments.firstNotNullOf { it.view?.find(BackupPage.BookmarkCard::class.java) }
        val frame = card.findViewById<View>(R.id.frameView)
        card.findViewById<View>(R.id.btnHide).performClick()
        // The same button both hides and shows the frame, so the second click below must restore
        // it.
        assertEquals(View.GONE, frame.visibility)
        card.findViewById<View>(R.id.btnHide).performClick()
        assertEquals(View.VISIBLE, frame.visibility)
    }
}
