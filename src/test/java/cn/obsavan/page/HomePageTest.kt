package cn.obsavan.page

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.CrashHandler
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    /**
     * The home page's views come from its ButterKnife binding: tapping the logo enters edit mode
     * (the done button shows), and the done button leaves it again.
     */
    @Test
    fun logoTapEntersEditModeAndDoneLeavesIt() {
        CrashHandler.crashHandling.set(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.frame })
        val page = HomePage().apply { arguments = Bundle().apply { putString("url", "m:home") } }
        activity.supportFragmentManager.beginTransaction().add(R.id.frame, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(page.requireView().findViewById<View>(R.id.logoImg) === page.logoImg)
        page.logoImg.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.nAdapter.deletable)
        assertEquals(View.VISIBLE, page.btnComplete.visibility)

        page.btnComplete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!page.nAdapter.deletable)
    }
}
