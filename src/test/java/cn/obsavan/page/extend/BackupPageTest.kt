package cn.obsavan.page.extend

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.action2.UrlRouter
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** 数据备份 (`m:set-backups`): a card's 隐藏 folds it, and a second tap opens it again. */
@RunWith(RobolectricTestRunner::class)
class BackupPageTest {

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

    private fun <T> View.find(c: Class<T>): T? {
        if (c.isInstance(this)) return c.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(c)?.let { return it }
        return null
    }

    @Test
    fun hideFoldsAndOpensTheCard() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        UrlRouter.openInApp("m:set-backups")
        idle()
        val card = activity.supportFragmentManager.fragments.firstNotNullOf { it.view?.find(BackupPage.BookmarkCard::class.java) }
        val frame = card.findViewById<View>(R.id.frameView)
        card.findViewById<View>(R.id.btnHide).performClick()
        assertEquals(View.GONE, frame.visibility)
        card.findViewById<View>(R.id.btnHide).performClick()
        assertEquals(View.VISIBLE, frame.visibility)
    }
}
