package cn.obsavan.extend.studio.mk._layout.biaoqianji

import android.view.View
import cn.nr19.jian.token.EONNode
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.studio.mk.VarResolver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QvBiaoQianKuaiTest {

    /** The 标签块 loads its child views one after another on the main thread and reports 100 after the last. */
    @Test
    fun childViewsLoadOnTheMainThreadToTheEnd() {
        val context = RuntimeEnvironment.getApplication()
        val block = QvBiaoQianKuai(context, VarResolver(EONNode(), JianRunLei(0, "", null), null))
        val progress = ArrayList<Int>()
        block.onLoad(listOf(View(context)), 0) { progress.add(it) }
        assertEquals(listOf(50, 100), progress)
    }
}
