/*
 * Runs Jian scripts end to end through JianEval.runCode and checks returned values, scopes, loops,
 * EON and ARR containers, exposed functions, host-fired events, annotated JianObject members and
 * error reports. One ScriptLogger puts messages and errors into errors and event texts into
 * events. A failed run returns a value whose text starts with 失败, so tests check that prefix and
 * then read the last logged message.
 */
package app.renroto

import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.EONNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JianEvalTest {

    /**
     * Filled by both onMessage and onError and never cleared inside a test method, so checks read
     * last() right after the failing run.
     */
    private val errors = ArrayList<String>()
    private val events = ArrayList<String>()

    private val logger = object : ScriptLogger {
        override fun onMessage(str: String) {
            errors.add(str)
        }

        // Keeps only the first text; 输出 with several values arrives here joined, e.g. 输出("a", 1)
        // gives "a，1".
        override fun onEvent(i: Int, str: String, str2: String, str3: String) {
            events.add(str)
        }

        override fun onError(str: String) {
            errors.add(str)
        }
    }

    /**
     * Each call passes a newly built JianLei; tests that need variables across scripts call
     * runCode with their own object.
     */
    private fun run(code: String): Any = JianEval.runCode(code, JianLei(), logger)

    @Test
    fun arithmeticAndLogicPrecedence() {
        assertEquals(7, run("返回 1 + 2 * 3"))
        assertEquals(7, run("返回 2 * 3 + 1"))
        assertEquals(6, run("返回 2 * (1 + 2)"))
        assertEquals(1, run("如果 (1 + 2) - 3 == 0 { 返回 1 } 返回 2"))
        assertEquals(5, run("返回 10 - 2 - 3"))
        assertEquals(3.5, run("返回 7 / 2"))
        assertEquals("a1", run("返回 \"a\" + 1"))
        assertEquals(true, run("返回 1 + 2 == 3"))
        // 且 binds to its right operand chain: 真 或 (假 且 假)
        assertEquals(true, run("返回 1 < 2 或 2 > 3 且 假"))
        assertEquals(false, run("返回 1 < 2 且 2 > 3"))
    }

    @Test
    fun scopes() {
        // a function body and a loop body get child scopes; assignment reaches the outer variable
        assertEquals(12, run("变量 n = 2\n功能 加(a, b){ n = n + a\n 返回 n + b }\n返回 加(3, 7)"))
        // m is declared anew on each of the 3 passes, so n ends at 0 + 1 + 1 + 1 = 3.
        assertEquals(3, run("变量 n = 0\n循环(3){ 变量 m = 1\n n = n + m }\n返回 n"))
        // m exists only in the loop's child scope, so reading it after the loop fails and logs
        // 找不到变量 m.
        assertTrue(run("循环(3){ 变量 m = 1 }\n返回 m").toString().startsWith("失败"))
        assertTrue(errors.last().contains("找不到变量 m"))
        // an if branch runs in the current scope
        assertEquals(2, run("如果 真 {\n 变量 b = 2\n}\n返回 b"))
        // a child class sees the parent's functions and variables and writes through to them
        val parent = JianLei()
        JianEval.runCode("变量 a = 1\n功能 双(x){ 返回 x * 2 }", parent, logger)
        val child = JianLeiChild(parent)
        // a = 2 has no 变量, so it writes the parent's a; 双(2) then returns 4.
        assertEquals(4, JianEval.runCode("变量 b = 1\na = 2\n返回 双(a)", child, logger))
        assertEquals(2, parent.getVar("a"))
        assertEquals(null, parent.getVar("b"))
    }

    @Test
    fun loopsWithBreakAndContinue() {
        // 跳出 at it == 5 ends the loop before 5 is added: 1 + 2 + 3 + 4 = 10.
        assertEquals(10, run("变量 s = 0\n循环(1 .. 10){ 如果 it == 5 { 跳出 }\n s = s + it }\n返回 s"))
        assertEquals(25, run("变量 s = 0\n循环(1 .. 10){ 如果 it % 2 == 0 { 跳过 }\n s = s + it }\n返回 s"))
        // 跳过 inside a 判断 still belongs to the loop
        assertEquals(4, run("变量 s = 0\n变量 a = [1, 2, 3]\n循环(a){ 判断 it { 2 : 跳过 }\n s = s + it }\n返回 s"))
        // 返回 inside an if or loop body leaves the whole function
        assertEquals(120, run("功能 阶乘(x){\n 如果 x > 1 {\n  返回 x * 阶乘(x - 1)\n }\n 返回 1\n}\n返回 阶乘(5)"))
        // 返回 inside the loop leaves 找 at it == 2, so 返回 -1 is never reached.
        assertEquals(2, run("功能 找(a){\n 循环(a){ 如果 it == 2 { 返回 it } }\n 返回 -1\n}\n返回 找(5)"))
        // 0 .< 3 stops before 3, and i : names the loop value, giving "0,1,2,".
        assertEquals("0,1,2,", run("变量 s = \"\"\n循环(0 .< 3){ i : s = s + i + \",\" }\n返回 s"))
    }

    @Test
    fun wholeDivisionResultsCountAsIntegers() {
        // 6 / 2 gives a Long
        assertEquals(6, run("变量 n = 6 / 2\n变量 s = 0\n循环(1 .. n){ s = s + it }\n返回 s"))
        assertEquals(3, run("返回 到整数(6 / 2)"))
        assertEquals(3.0, run("返回 到小数(6 / 2)"))
    }

    @Test
    fun eonAndArr() {
        val eon = run("变量 e = {a:1, b:\"x\"}\ne[\"c\"] = 真\ne.设置(\"d\", [1, 2])\n返回 e")
        assertTrue(eon is EON)
        eon as EON
        assertEquals(1, eon["a"])
        assertEquals(true, eon["c"])
        assertEquals(listOf(1, 2), eon["d"])
        assertEquals("x", run("变量 e = {a:1, b:\"x\"}\n返回 e.b"))
        assertEquals(2, run("变量 e = {a:1, b:2}\n返回 e.成员数()"))

        // r[5] = 3 on a two-member list appends instead of padding, so the result is [9,2,3,4].
        val arr = run("变量 r = [1, 2]\nr[0] = 9\nr[5] = 3\nr.加入(4)\n返回 r")
        assertTrue(arr is ARR)
        assertEquals("[9,2,3,4]", arr.toString())
        assertEquals("1-2-3", run("变量 r = [1, 2]\nr.插入(2, 3)\n返回 r.合并(\"-\")"))
        // Reading past the end fails and logs 超出成员数 rather than giving null.
        assertTrue(run("变量 r = [1]\n返回 r[3]").toString().startsWith("失败"))
        assertTrue(errors.last().contains("超出成员数"))
    }

    @Test
    fun insertOutsideTheListIsRefused() {
        assertEquals(false, run("变量 r = [1]\n返回 r.插入(5, 3)"))
        assertEquals("1", run("变量 r = [1]\nr.插入(-1, 3)\n返回 r.合并(\"-\")"))
    }

    @Test
    fun keysWithQuotesAndBackslashesSurviveTheText() {
        val eon = EON()
        eon["a\"b\\c"] = 1
        // A key with a quote and a backslash survives toString and parsing back with EON(String);
        // EONNode does the same for its keys.
        assertEquals(1, EON(eon.toString())["a\"b\\c"])
        val node = EONNode("{\"x\\\"y\":2}")
        assertEquals(setOf("x\"y"), EONNode(node.toString()).datas.keys)
    }

    @Test
    fun floatZeroConvertsToFalse() {
        assertEquals(false, run("返回 到逻辑(到小数(0))"))
        assertEquals(true, run("返回 到逻辑(到小数(2))"))
    }

    @Test
    fun exposedFunctions() {
        JianEval.systemFunction = null
        assertEquals("ab", run("返回 取文本左边(\"abcdef\", 2)"))
        // the fourth argument of 寻找文本 asks for a case-sensitive search
        assertEquals(-1, run("返回 寻找文本(\"aBc\", \"b\", 0, 真)"))
        // With 假 the case is ignored, and B is found at index 1.
        assertEquals(1, run("返回 寻找文本(\"aBc\", \"b\", 0, 假)"))
        // a receiver that is no script object goes to the system functions as first argument
        assertEquals("ABC", run("返回 \"abc\".到大写()"))
        assertEquals(true, run("输出(\"a\", 1)"))
        assertEquals("a，1", events.last())
        // Passing 真 where a count is expected fails and logs 参数不匹配 取文本左边.
        assertTrue(run("返回 取文本左边(\"abc\", 真)").toString().startsWith("失败"))
        assertTrue(errors.last().contains("参数不匹配 取文本左边"))
    }

    @Test
    fun eventsRunWhenTheHostFiresThem() {
        val lei = JianLei()
        // Defining the 事件 only stores its body. n stays 1 until the host fires the event, which is
        // why it ends at 2.
        JianEval.runCode("变量 n = 1\n事件 加载完毕(页面){ n = n + 1\n 输出(页面, n) }", lei, logger)
        val body = lei.getEvent("加载完毕", 1)!!
        // JianLei2 runs the body over lei, so n = n + 1 writes lei's n, and "首页" arrives as 页面.
        JianEval.runCodeQuietly(body, JianLei2(lei, body, "首页"))
        assertEquals("首页，2", events.last())
        assertEquals(2, lei.getVar("n"))
    }

    /** An object exposing one function, one variable and the calling scope to scripts. */
    class Greeter : JianObject {
        /**
         * Records each 问候 call as name*times@prefix, so the test sees the order of calls and the
         * prefix read from the caller's scope.
         */
        val calls = ArrayList<String>()

        @JianFun
        fun 问候(lei: JianLeiApi, @JianParName("名字") name: String, @JianParName("次数") times: Int): String {
            calls.add("$name*$times@" + lei.getVar("前缀"))
            return lei.getVar("前缀").toString() + name.repeat(times)
        }

        @JianVar
        fun 次数() = calls.size
    }

    @Test
    fun annotatedFunctionsWithNamedParameters() {
        val greeter = Greeter()
        val lei = JianLei()
        lei.createVar("g", greeter)
        // Named arguments given in reverse order still reach name and times, giving ">" plus 好
        // twice.
        assertEquals(">好好", JianEval.runCode("变量 前缀 = \">\"\n返回 g.问候(次数: 2, 名字: \"好\")", lei, logger))
        assertEquals(">aaa", JianEval.runCode("返回 g.问候(\"a\", 3)", lei, logger))
        assertEquals(listOf("好*2@>", "a*3@>"), greeter.calls)
        assertEquals(2, JianEval.runCode("返回 g.次数", lei, logger))
        // Leaving out 次数 fails with 参数不匹配 问候; no default value is filled in.
        assertTrue(JianEval.runCode("返回 g.问候(名字: \"x\")", lei, logger).toString().startsWith("失败"))
        assertTrue(errors.last().contains("参数不匹配 问候"))
    }

    @Test
    fun errorsReportTheirLine() {
        // An unclosed quote fails with its own prefix after 失败 and reports the line the quote
        // starts on, 位置:2.
        assertTrue(run("变量 a = 1\n变量 b = \"x").toString().startsWith("失败a"))
        assertTrue(errors.last(), errors.last().contains("找不到闭合的引号") && errors.last().contains("位置:2"))

        assertTrue(run("变量 a = 1\n\n变量 b = c + 1").toString().startsWith("失败b"))
        assertTrue(errors.last(), errors.last().contains("找不到变量 c") && errors.last().contains("位置:3 - 8"))

        assertTrue(run("变量 a = 1\n未知功能(a)").toString().startsWith("失败b"))
        assertTrue(errors.last(), errors.last().contains("未定义功能 未知功能") && errors.last().contains("位置:2"))
    }
}
