package cn.obsavan.extend.studio.mk._theme.touchNav

import android.view.MotionEvent
import android.view.View
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.studio.mk.VarResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QvTouchNavTest {

    @After
    fun waitForBackground() = idleBackground()

    private fun nav(node: EONNode, runner: JianRunLei = JianRunLei(0, "", null)): QvTouchNav {
        CrashHandler.crashHandling.set(true)
        val nav = QvTouchNav(RuntimeEnvironment.getApplication(), VarResolver(node, runner, null))
        CoroutineScope(Dispatchers.Main).launch { nav.onInit(false) }
        idle()
        return nav
    }

    /**
     * A style outside the five known ones, or none (as the editor saves an unpicked one), gets the A1 panel, and a
     * drag picks its one slot as A1 does.
     */
    @Test
    fun unknownOrMissingStyleDragsAsA1() {
        for (attrs in listOf("""{"样式":"B1"}""", "{}")) {
            val nav = nav(EONNode("""{"属性":$attrs,"数据":[{"图标":"img:zhuye"}]}"""))
            nav.visibility = View.VISIBLE
            repeat(2) { nav.move(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, -300f, 0), 0f) }
            assertEquals(1, nav.childCount)
            assertEquals(1, nav.sel)
        }
    }

    /** An entry without an action leaves its slot empty: the next entry's action stays on the next slot. */
    @Test
    fun eachSlotRunsItsOwnEntrysAction() {
        val node = EONNode("""{"属性":{"样式":"A3"},"数据":[{"图标":"img:zhuye"},{"图标":"img:zhuye"}]}""")
        (node.getArrayObj("数据")!!.datas[1] as EONNode).put("操作", E3Node("n = 2"))
        val runner = JianRunLei(0, "", null).apply { createVar("n", 0) }
        val nav = nav(node, runner)
        nav.open(1)
        assertEquals(0, runner.getVar("n"))
        nav.open(2)
        assertEquals(2, runner.getVar("n"))
    }
}
