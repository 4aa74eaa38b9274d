package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A function's parameter row in the 简 editor: children 0..3 lead, the parameters with commas between them
 * follow from 4, and seven fixed views ("[+]" first) close it.
 */
@RunWith(RobolectricTestRunner::class)
class FunParamsTest {

    private val ctx = object : JianEditViewContext {
        override fun showSelectList(name: String, callback: (String) -> Unit) {}
        override fun showTextInput(x: Float, y: Float, text: String, isSrcCode: Boolean, callback: (String) -> Unit) {}
        override fun getRootData() = LeiNode()
        override fun getTitle() = ""
        override fun selectFile(x: Float, y: Float, type: String, option: Boolean, callback: (String) -> Unit) {}
    }

    private fun funView(vararg pars: String) = JianNodeDataView(RuntimeEnvironment.getApplication(), null).apply {
        bindData(NFunNode().apply { name = "f"; pars.forEach { this.pars.add(ParNode(it, ParTypeNode("通用"))) } },
            ctx, LeiNode(), null)
    }

    private fun JianNodeDataView.parNames() = (getNodeOrDefault() as NFunNode).pars.map { it.name }

    private fun JianNodeDataView.plus() = getChildAt(childCount - 7) as TextView

    /** [+] names each new parameter by how many there are already. */
    @Test
    fun addedParametersAreNumbered() {
        val v = funView()
        repeat(3) { FunAddParClick(v, v.plus()).invoke(v.plus()) }
        assertEquals(listOf("参数0", "参数1", "参数2"), v.parNames())
    }

    /** Deleting a loaded function's only parameter leaves the fixed views alone. */
    @Test
    fun deletingTheOnlyLoadedParameterKeepsThePlus() {
        val v = funView("a")
        FunItemRemoved(v, 4).invoke(0)
        assertEquals(11, v.childCount)
        assertEquals("[+]", (v.getChildAt(4) as TextView).text.toString())
    }

    /** Deleting an added first parameter takes the comma after it; deleting the last one keeps [+]. */
    @Test
    fun deletingAddedParametersTakesTheirCommas() {
        val v = funView()
        repeat(2) { FunAddParClick(v, v.plus()).invoke(v.plus()) }
        FunItemRemovedAlt(v, 4).invoke(0)
        assertEquals(12, v.childCount)
        assertEquals(listOf("参数1"), v.parNames())
        FunItemRemovedAlt(v, 4).invoke(0)
        assertEquals(11, v.childCount)
        assertEquals("[+]", (v.getChildAt(4) as TextView).text.toString())
    }
}
