/*
 * Checks Lexer token types and Parser2.Compiler node trees on small inputs: keywords and
 * full-width punctuation, tabs, ranges and unknown characters. It also covers reuse of one Lexer,
 * operator precedence, named call arguments, loops without parentheses and prefix increments. Each
 * test builds its own Lexer or parse result, so no state is shared between tests.
 */
package app.jian.parse

import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.EToken
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.SuanNode
import cn.nr19.jian.token.VARSELF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class Parser2Test {

    @Test
    fun lexerKeywordsAndFullWidthSymbols() {
        // 否则如果 must come out as one ElseIf token, and the full-width （，）： as zkh, douhao, ykh and
        // maohao.
        val types = Lexer().tokenize("如果 a 否则如果（b，c）：跳过 <简>x</简>").map { it.type }
        assertEquals(
            listOf(EToken.IF, EToken.KEY, EToken.ElseIf, EToken.zkh, EToken.KEY, EToken.douhao,
                EToken.KEY, EToken.ykh, EToken.maohao, EToken.CONTINUE, EToken.j2),
            types
        )
    }

    @Test
    fun multiplicationBindsTighterThanAddition() {
        // For 1 + 2 * 3 - 4 the root is the last -, and its left side is 1 + (2 * 3), so * sits
        // one level under +.
        val node = Parser2.Compiler.parse("1 + 2 * 3 - 4", false).nodes[0] as SuanNode
        assertEquals("-", node.ysf)
        val left = node.left as SuanNode
        assertEquals("+", left.ysf)
        assertEquals("*", (left.right as SuanNode).ysf)
    }

    @Test
    fun namedArgumentsMergeIntoOneEon() {
        // Both named pairs collapse into one EONNode, so pars has a single entry.
        val call = Parser2.Compiler.parse("f(a: 1, b: \"x\")", false).nodes[0] as GFunNode
        assertEquals(1, call.pars.size)
        assertEquals("{a:1,b:\"x\"}", (call.pars[0] as EONNode).toString())
        try {
            // Mixing a named argument with a positional one must throw, with 参数输入无效 in the
            // message.
            Parser2.Compiler.parse("f(a: 1, 2)", false)
            fail()
        } catch (e: TokenException) {
            assertTrue(e.message!!.contains("参数输入无效"))
        }
    }

    @Test
    fun aTabSeparatesTokens() {
        assertEquals(listOf(EToken.KEY, EToken.KEY), Lexer().tokenize("a\tb").map { it.type })
    }

    @Test
    fun aRangeAfterAnIntegerLexes() {
        assertEquals(listOf(EToken.INT, EToken.FOR1, EToken.INT), Lexer().tokenize("1..5").map { it.type })
    }

    @Test
    fun aLexerUsedAgainStartsAtTheNewScriptsStart() {
        val lexer = Lexer()
        // The first script moves the lexer on, so the next call must start from the new text's
        // first character. This holds for tokenize and tokenizeLiterals alike.
        lexer.tokenize("abc")
        assertEquals(listOf("x", "y"), lexer.tokenize("x y").map { it.text })
        lexer.tokenizeLiterals("abc")
        assertEquals(listOf("x", "y"), lexer.tokenizeLiterals("x y").map { it.text })
    }

    @Test
    fun anUnknownCharacterIsAnErrorNotTheEnd() {
        try {
            Lexer().tokenize("a ¥ b")
            fail()
        } catch (e: TokenException) {
            assertTrue(e.message!!.contains("¥"))
        }
    }

    @Test
    fun aLoopWithoutParenthesesKeepsItsFirstToken() {
        // Without parentheses, the 3 must still become the loop's left side.
        val loop = Parser2.Compiler.parse("循环 3 { }", false).nodes[0] as ForNode
        assertEquals("3", loop.left.toString())
    }

    @Test
    fun prefixIncrementAndDecrementTakeTheirVariable() {
        val call = Parser2.Compiler.parse("f(++a, --b)", false).nodes[0] as GFunNode
        assertEquals(listOf("++a", "--b"), call.pars.map { (it as VARSELF).toString() })
    }
}
