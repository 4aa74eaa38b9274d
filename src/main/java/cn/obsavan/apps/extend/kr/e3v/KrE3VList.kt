/*
 * A RecyclerView that lists KrE3VItem rows through KrE3VAdapter in a single column, and uses an
 * inflated error TextView as the adapter's empty view. inin stores the source and makes sure
 * initCode runs on the main thread. initCode then clears the error state, lexes the source, logs
 * hidden tokens, and parses it with ScriptParser. An ErrorReporter built from the error view and
 * this list is attached to the parser, and SyntaxVisitor walks the children of the root rule.
 */
package cn.obsavan.apps.extend.kr.e3v

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.e3.app.exception.ReturnException
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.manager.IGridLayoutManager
import app.files.CommonUtils
import e3grammar.ScriptLexer
import e3grammar.ScriptParser
import e3grammar.ScriptVisitor
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token

class KrE3VList(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * The same list instance is handed to nAdapter at construction, so the rows come from this
     * list.
     */
    val list = ArrayList<KrE3VItem>()
    val nAdapter = KrE3VAdapter(R.layout.kr_e3v_l, list)

    var error = false

    /**
     * Besides being the empty view, this TextView is where initCode clears and writes parse error
     * messages.
     */
    val emptyView: View = (inflate(context, R.layout.f_error,null) as TextView).apply {
        text = "语法错误，轻点击上方代码位置切换到错误位置"
    }

    init {
        overScrollMode =  OVER_SCROLL_NEVER
        layoutManager = IGridLayoutManager(context,1)

        nAdapter.setEmptyView(emptyView)
        setAdapter(nAdapter)
    }
    var CODE: String = ""
    /**
     * CODE is assigned before the thread check, so the latest source is recorded even when the
     * call comes from a background thread; the re-posted call then reaches initCode on the main
     * thread.
     */
    fun inin(str: String) {
        CODE = str
        if (!CommonUtils.isMainThread()) {
            App.runOnUi { inin(str) }
        } else {
            initCode(str)
        }
    }

    private fun initCode(str: String) {
        val errorText = emptyView as TextView
        // Clearing the text and flag first keeps a message from an earlier parse from outliving a
        // successful one.
        errorText.text = ""
        error = false

        try {
            val errorListener = ErrorReporter(errorText, this)
            App.runOnUi {
                val charStream = ANTLRInputStream(str)
                // 创建词法分析器
                val lexer = ScriptLexer(charStream)
                // 获取词法分析器的标记流
                val tokens = CommonTokenStream(lexer)

                // 遍历 token 流中的所有标记
                for (token in tokens.tokens) {
                    // 跳过 2 号通道上的标记
                    if (token.channel != 2) {
                        // 获取左侧的隐藏标记
                        val hiddenTokens: List<Token> = tokens.getHiddenTokensToLeft(token.tokenIndex)
                        // 如果左侧有隐藏的标记
                        if (hiddenTokens.isNotEmpty()) {
                            // 遍历隐藏的标记
                            for (hiddenToken in hiddenTokens) {
                                // Hidden tokens to the left of every token not on channel 2 are
                                // only logged under the tag "cc"; they do not affect parsing.
                                App.log("cc",hiddenToken.text)
                            }
                        }
                    }
                }

                // 创建解析器对象
                val parser = ScriptParser(tokens)
                // The listener must be attached before parser.root() runs, since root() is where
                // syntax errors are raised.
                parser.addErrorListener(errorListener)
                try {
                    val v = SyntaxVisitor()
                    val rule = parser.root()
                    v.visitChildren(rule)
                } catch (v: ReturnException) {
                    v.any
                }


            }
        } catch (e: E3Exception) {
            e.printStackTrace()
            // On an E3Exception, error becomes true and the message includes the exception text.
            error = true
            errorText.text = "语法解析错误无法图示化，请转到代码编辑模式排除错误！$e"

        }
    }

    inner class SyntaxVisitor : ScriptVisitor<Any?>() {

        var emptyString = ""



        /**
         * Every path returns an empty string; the early return covers a first child that is not a
         * ParserRuleContext.
         */
        override fun visitRule(ctx: ScriptParser.ScriptRuleContext): Any {
            var result = mutableListOf<Any?>()
            val v = (ctx.getChild(0) as? ParserRuleContext)?: return ""
            emptyString = emptyString



            return ""
        }


    }

}
