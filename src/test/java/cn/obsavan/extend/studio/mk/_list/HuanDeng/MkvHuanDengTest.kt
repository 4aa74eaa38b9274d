/*
 * Tests MkvHuanDeng with a BannerView as its dataView. onLoad must turn the runner's 表项 array into
 * one banner page per item, read back by 标题. onInitView with the 无指示 style must leave the
 * indicator invisible and the page margin at 0. Each test sets crashHandling and
 * App.instance.activity before building the module.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode
import cn.obsavan.apps.App
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.studio.mk.VarResolver
import db.BannerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MkvHuanDengTest {

    @After
    fun waitForBackground() = idleBackground()

    /** The 表项 the slideshow's data gives become its pages, one for each item. */
    @Test
    fun loadedItemsBecomeThePages() {
        CrashHandler.crashHandling.set(true)
        val context = RuntimeEnvironment.getApplication()
        App.instance.activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        val runner = JianRunLei(0, "", null)
        // 表项 is created in the runner as an ARR of two EONs titled 一 and 二; onLoad(null) is
        // expected to find it there.
        runner.createVar("表项", ARR().apply { add(EON().apply { put("标题", "一") }); add(EON().apply { put("标题", "二") }) })
        val deng = MkvHuanDeng(context, VarResolver(EONNode(), runner, null))
        // dataView is assigned directly instead of through onInitView.
        deng.dataView = BannerView(context)
        deng.onLoad(null)
        // onLoad's result is checked only after idleBackground returns.
        idleBackground()
        assertEquals(listOf("一", "二"), deng.dataView!!.data.map { it.gStr("标题") })
    }

    /** The style named for no indicator (无指示) hides the indicator and adds no page margin. */
    @Test
    fun noIndicatorStyleHidesTheIndicator() {
        CrashHandler.crashHandling.set(true)
        val context = RuntimeEnvironment.getApplication()
        App.instance.activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        val deng = MkvHuanDeng(context, VarResolver(EONNode(), JianRunLei(0, "", null), null))
        // onInitView runs in a coroutine on the main dispatcher and is driven to completion by
        // idling the main looper.
        CoroutineScope(Dispatchers.Main).launch { deng.onInitView(EON().apply { put("样式", "无指示") }, false) }
        shadowOf(Looper.getMainLooper()).idle()
        // The banner's second child is its indicator
        assertEquals(View.INVISIBLE, deng.dataView!!.getChildAt(1).visibility)
        assertEquals(0, deng.dataView!!.manager.options().pageMargin)
    }
}
