package cn.obsavan.extend.studio.mk._layout.drawer

import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import cn.nr19.jian.token.EONNode
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.studio.mk.VarResolver
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MkvDrawerTest {

    /** showDrawer toggles a drawer on the right as it does one on the left: open, then closed. */
    @Test
    fun rightDrawerTogglesClosed() {
        val context = RuntimeEnvironment.getApplication()
        fun drawer() = MkvDrawer(context, VarResolver(EONNode(), JianRunLei(0, "", null), null))
        val layout = drawer()
        val main = drawer()
        val menu = drawer()
        layout.addView(main)
        layout.addView(menu, DrawerLayout.LayoutParams(100, 100, Gravity.RIGHT))
        // onInitView fills these from the module's 主视图 and 抽屉视图 pages
        for ((name, view) in listOf("drawerMain" to main, "drawerMenu" to menu)) {
            MkvDrawer::class.java.getDeclaredField(name).apply { isAccessible = true }.set(layout, view)
        }
        layout.isLeft = false
        layout.showDrawer()
        assertTrue(layout.isDrawerOpen(Gravity.RIGHT))
        layout.showDrawer()
        assertFalse(layout.isDrawerOpen(Gravity.RIGHT))
    }
}
