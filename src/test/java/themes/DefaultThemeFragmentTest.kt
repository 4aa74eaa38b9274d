/*
 * Puts a DefaultThemeFragment into a bare AppCompatActivity. The test checks that the tab manager
 * shows and the single SearchPanel child starts hidden with its input row last in its root, that
 * onPageChanged swaps them, and that onBack swaps them back.
 */
package themes

import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.browser.SearchPanel
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultThemeFragmentTest {
    /**
     * The default theme holds the tabs and a hidden search panel (input row at the bottom); a page
     * change opens the panel over the tabs, and back closes it again.
     */
    @Test
    fun searchPanelOpensOverTheTabsAndBackClosesIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.frame })
        val fragment = DefaultThemeFragment()
        // commitNow attaches the fragment at once, and idling the looper then runs any work that
        // setup posted.
        activity.supportFragmentManager.beginTransaction().add(R.id.frame, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val tabs = fragment.tabManager!!
        // single() fails unless exactly one child fragment is a SearchPanel.
        val search = fragment.childFragmentManager.fragments.single { it is SearchPanel } as SearchPanel
        assertTrue(tabs.isVisible)
        assertFalse(search.isVisible)
        val root = search.requireView() as ViewGroup
        // The keyword field's parent is the root's last child, which places the input row at the
        // bottom.
        assertSame(search.tdKeyword.parent, root.getChildAt(root.childCount - 1))

        // A null argument is enough to open the panel.
        fragment.onPageChanged(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(search.isVisible)
        assertFalse(tabs.isVisible)

        // true means the fragment used the back press itself by closing the panel.
        assertTrue(fragment.onBack())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tabs.isVisible)
        assertFalse(search.isVisible)
    }
}
