/*
 * Runs a script through JianEval and shows its output in the TextView TT as HTML. TT, lei and tt
 * are lateinit and must all be assigned before runCode is called, or the first access throws. The
 * listener installed on lei appends every message to the shared buffer tt and re-renders the whole
 * buffer, so output from earlier runs stays on screen.
 */
package cn.obsavan.page.fv

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.extend.JianRunLei
import cn.obsavan.utils.ViewUtils
import app.renroto.JianEval
import app.renroto.ScriptLogger as ParserListener
import cn.obsavan.toolutils.utils.DisplayUtils

@SuppressLint("ViewConstructor")
class FvE3DebugView(context: Context) : RelativeLayout(context) {

    lateinit var TT : TextView
    lateinit var lei : JianRunLei
    lateinit var tt : StringBuilder

    fun runCode(code:String){
        // When ViewUtils.isDoubleClick() reports true, the call is posted again through
        // App.runOnUi and this invocation returns without running; the posted call makes the same
        // check again.
        if(ViewUtils.isDoubleClick()){
            App.runOnUi { runCode(code) }
            return
        }
        val st = System.currentTimeMillis()



        // 在 LayoutParams 中设置一些额外的选项
        val mg20 = DisplayUtils.dpToPx(20)
        val mg50 = DisplayUtils.dpToPx(50)
        // The cast throws if TT's layout params are not RelativeLayout.LayoutParams.
        val layoutParams = TT.layoutParams as LayoutParams
        layoutParams.setMargins(mg20,mg50,mg20,mg50)

        lei.parserListener = object :ParserListener {
            override fun onMessage(msg: String) {
                App.runOnUi {
                    // Newlines become <br> because Html.fromHtml treats raw newlines as spaces;
                    // messages and errors are both wrapped in the same red font.
                    tt.append("<font color='#B00020'>${msg.replace("\n","<br>")}</font>").append("<br>")
                    TT.text = Html.fromHtml(tt.toString())
                }
            }

            override fun onError(msg: String) {
                App.runOnUi {
                    tt.append("<font color='#B00020'>${msg.replace("\n","<br>")}</font>").append("<br>")
                    TT.text = Html.fromHtml(tt.toString())
                }
            }

            override fun onEvent(id: Int, msg: String, msg2: String, code: String) {
                App.runOnUi {
                    // Events are appended with no font tag, so they render in the TextView's
                    // default color.
                    tt.append("${msg.replace("\n","<br>")}").append("<br>")
                    TT.text = Html.fromHtml(tt.toString())
                }
            }
        }


        val rs = JianEval.runCode(code, lei ,null )

        // After JianEval.runCode returns, these lines go through the same listener: a separator,
        // the milliseconds elapsed since st, lei's string form, the result rs and a closing
        // separator.
        lei.parserListener?.let { ParserListener.onEventDefaults(it, "\n\n\n---------------------", 0, "", 6) }
        lei.parserListener?.let { ParserListener.onEventDefaults(it, "完毕 : "+(System.currentTimeMillis()-st)+"ms", 0, "", 6) }

        lei.parserListener?.let { ParserListener.onEventDefaults(it, lei.toString(), 0, "", 6) }

        lei.parserListener?.let { ParserListener.onEventDefaults(it, rs.toString(), 0, "", 6) }

        lei.parserListener?.let { ParserListener.onEventDefaults(it, "---------------------\n\n\n", 0, "", 6) }

    }

}
