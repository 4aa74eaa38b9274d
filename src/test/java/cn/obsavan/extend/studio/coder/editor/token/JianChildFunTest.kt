package cn.obsavan.extend.studio.coder.editor.token

import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.ParNode
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The child function's code and display text: parameters are comma separated with no trailing
 * comma, and the body is shown only as "..." in the display text.
 */
class JianChildFunTest {

    @Test
    fun parametersJoinWithoutTrailingComma() {
        val f = JianChildFun()
        f.pars.add(ParNode("a", null))
        f.pars.add(ParNode("b", null))
        assertEquals("(a,b){\n}", f.toStr(0, ""))
        assertEquals("(a,b){   }", f.toHtmlStr())
        f.stat = J2Node()
        assertEquals("(a,b){ ... }", f.toHtmlStr())
    }

    @Test
    fun noParametersGiveEmptyBrackets() {
        assertEquals("(){\n}", JianChildFun().toStr(0, ""))
    }
}
