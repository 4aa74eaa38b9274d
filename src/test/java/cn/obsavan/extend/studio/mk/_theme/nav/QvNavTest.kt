/*
 * Checks under Robolectric that a QvNav, built on the application context with an empty node and
 * runner, measures to the height that was passed to upHeight.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.view.View.MeasureSpec
import cn.nr19.jian.token.EONNode
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.studio.mk.VarResolver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QvNavTest {

    /** upHeight gives the bar the height it is handed, which the next measure takes. */
    @Test
    fun upHeightSetsTheBarHeight() {
        val nav = QvNav(RuntimeEnvironment.getApplication(), VarResolver(EONNode(), JianRunLei(0, "", null), null))
        nav.upHeight(120f)
        // The height spec allows up to 500, well above 120, so the spec alone does not produce the
        // 120 that the test expects.
        nav.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST))
        assertEquals(120, nav.measuredHeight)
    }
}
