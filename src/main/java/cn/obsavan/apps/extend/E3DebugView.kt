/*
 * Runs the task's main script on a background thread and shows its printed lines, its errors and a
 * closing summary of its variables, functions and listeners in a scrolling text view. All output
 * collects in one StringBuilder. Each addition turns newlines into <br> and re-renders the whole
 * buffer as HTML. The listener is set on taskData before ScriptRunner is built and run, and the
 * summary is posted only after execute returns.
 */
package cn.obsavan.apps.extend

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.script.app.ScriptRunner
import cn.obsavan.mbrowser.R
import app.files.CommonUtils
import com.blankj.utilcode.util.i_2
import grammar.ScriptLexer
import grammar.ScriptParser
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer

@SuppressLint("ViewConstructor")
class E3DebugView(context: Context, val taskData: E3Context): NestedScrollView(context){

    /**
     * Shows the accumulated log. It is re-rendered in full on every append, so each update costs
     * time in proportion to all output so far.
     */
    var tT : TextView = TextView(context)
    var tt = StringBuilder()
    init {
        tT.textSize = 16f
        tT.setTextColor(App.getColor(R.color.kuanlv))
        // Added with -1, -1 (MATCH_PARENT) before layoutParams is read below, because layoutParams
        // stays null until the view has a parent.
        addView(tT, -1, -1)
        tT.setOnClickListener {
        }
        tT.isNestedScrollingEnabled = true

        // Start time for the elapsed figure in the summary, so that figure also covers reading the
        // file and handing work to the thread.
        val time = System.currentTimeMillis()


        val p2 = CommonUtils.dpToPx(20)
        val p = CommonUtils.dpToPx(50)
        val lp = tT.layoutParams as FrameLayout.LayoutParams
        // Margins of 20dp left and right, 50dp top and bottom.
        lp.setMargins(p2,p,p2,p)

        val code = i_2.e(taskData.readFile(taskData.mainFile()))

        // The parser is built with a listener that drops syntax errors
        val errListener = SilentErrorListener()
        val lexer = ScriptLexer(ANTLRInputStream(code))
        val tokens = CommonTokenStream(lexer)
        val parser = ScriptParser(tokens)
        parser.addErrorListener(errListener)


        // Execution stays off the UI thread, and every view update is posted through
        // App.withActivity.
        App.runOnNormalThread {

            taskData.setListener(object: ScriptRunner.Listener() {
                override fun onPrint(level: Int, name: String, msg: String) {
                    App.withActivity {
                        tt.append(name.replace("\n","<br>")).append("<br>")
                        tT.text = Html.fromHtml(tt.toString())
                    }
                }

                override fun onError(e: E3Exception) {

                    App.withActivity {
                        // Errors are shown through E3Exception.toString, which returns the text of
                        // its ErrorLog.
                        tt.append(e.toString().replace("\n","<br>")).append("<br>")
                        tT.text = Html.fromHtml(tt.toString())
                    }
                }
            })
            val ex = ScriptRunner(taskData)
            // Blocks this background thread until the script finishes, and only then is the
            // summary built.
            ex.execute(code)

            val ctx = ex.context
            App.runOnUi {
                print("\n\n\n---------------------")
                print("完毕 : ${System.currentTimeMillis() - time}ms")


                // Builds "count : keys", so variables a and b give "变量 2 : a  b  ".
                var str = "变量 ${ctx.vars.size} : ";
                for (key in ctx.vars.keys) {
                    str += "$key  "
                }
                print(str)


                str = "功能 ${ctx.functions.size} : ";
                for (v in ctx.functions) {
                    str += "${v.name} "
                }
                print(str)


                str = "监听 ${ctx.event.size} : ";
                for (key in ctx.event.keys) {
                    str += "$key  "
                }
                print(str)
                print("---------------------\n\n\n")

                // The background changes only once the run has finished, which marks completion.
                setBackgroundColor(App.getColor(R.color.back))
            }

        }
    }

    /**
     * Inside this class the member print takes precedence over Kotlin's top-level print, so the
     * summary lines come here and not to standard output.
     */
    fun print(str: String) {
        App.withActivity {
            tt.append(str.replace("\n","<br>")).append("<br>")
            tT.text = Html.fromHtml(tt.toString())
        }
    }


    class SilentErrorListener : ConsoleErrorListener() {
        override fun syntaxError(
            recognizer: Recognizer<*, *>?,
            offendingSymbol: Any?,
            line: Int,
            charPositionInLine: Int,
            msg: String,
            e: RecognitionException?
        ) {
            // 不输出任何错误
        }
    }
}
