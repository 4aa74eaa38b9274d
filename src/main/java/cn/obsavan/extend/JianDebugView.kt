/*
 * Runs `lei.start` through `App.runOnNormalThread` and streams each listener callback into one
 * HTML-rendered TextView, turning errors red. When the run returns, it posts a summary to the UI
 * thread: elapsed time, result and `lei.toString()`, then changes the background. Every `print`
 * call adds to the shared `tt` buffer, re-renders the whole text and scrolls to the bottom.
 */
package cn.obsavan.extend

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import app.renroto.ScriptLogger as ParserListener
import cn.obsavan.toolutils.utils.DisplayUtils

@SuppressLint("ViewConstructor")
class JianDebugView(context: Context, val lei: JianRunLei): NestedScrollView(context) {

    var TT: TextView = TextView(context)

    var tt = StringBuilder()

    init {
        val app = App
        TT.textSize=16f
        TT.setTextColor(app.getColor(R.color.kuanlv))
        addView(TT,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        TT.setOnClickListener(
            DebugClickListener()
        )
        TT.isNestedScrollingEnabled = true
        // Taken before the run starts, so the elapsed time in the summary covers the whole
        // `lei.start` call.
        val startTime = System.currentTimeMillis()

        // The cast holds because `NestedScrollView` extends `FrameLayout`, so `addView` gave `TT`
        // `FrameLayout` params.
        val lp = TT.layoutParams as FrameLayout.LayoutParams
        val x1 = DisplayUtils.dpToPx(20)
        val x2 = DisplayUtils.dpToPx(50)
        lp.setMargins(x1,x2,x1,x2)

        app.runOnNormalThread {

            val result = lei.start(object : ParserListener {
                override fun onMessage(msg: String) {
                    // Each message is wrapped in a red font tag, and `print` then adds its own
                    // `<br>`, so each error is followed by two line breaks.
                    print( "<font color='#DD001B'>语法错误: $msg</font><br>")
                }

                override fun onError(msg: String) {
                    print( "<font color='#DD001B'>$msg</font><br>")
                }

                override fun onEvent(
                    index: Int,
                    msg: String,
                    detail: String,
                    code: String
                ) {
                    print(msg)
                }
            })

            App.runOnUi {
                // The three newlines become three `<br>` tags before the separator line.
                print("\n\n\n---------------------")
                print("完毕 : ${(System.currentTimeMillis() - startTime)}ms")
                print("结果:$result")
                print(lei.toString())
                setBackgroundColor(App.getColor(R.color.back))
            }

        }
    }

    companion object {
        const val ZERO: Int = 0
    }

    /**
     * Converts newlines to `<br>` and appends the result plus one more `<br>` to `tt`, then
     * re-parses the entire buffer with `Html.fromHtml`. For example, "a\nb" is stored as
     * "a<br>b<br>". Because the whole buffer is parsed on every call, the cost grows with the
     * length of the log.
     */
    fun print(str: String){
        App.withActivity {
            tt.append(str.replace("\n","<br>")).append("<br>")
            TT.text = Html.fromHtml(tt.toString())
            fullScroll(FOCUS_DOWN)
        }
    }

}
