/*
 * Feeds the literal tokens of "{a" straight to parseObject and expects a TokenException. The
 * 10-second timeout turns a parse that never ends into a failure.
 */
package app.jian.parse

import cn.nr19.jian.exception.TokenException
import org.junit.Assert.fail
import org.junit.Test

class JianParserTest {

    @Test(timeout = 10000)
    fun anObjectEndingAfterAKeyIsAnError() {
        val parser = JianParser()
        parser.tokens.addAll(Lexer().tokenizeLiterals("{a"))
        try {
            parser.parseObject(parser.nextToken())
            fail()
        } catch (e: TokenException) {
        }
    }
}
