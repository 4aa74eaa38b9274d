/*
 * Panel for picking an element-hide rule. A seek bar picks a position in the range set by
 * setParentSize, and the text view shows the current rule, which the host pushes through
 * onCurHideRuleChanage and the user can edit. The yes and cancel buttons report to the Listener.
 * The view only forwards events and keeps no rule state beyond the displayed text.
 */
package cn.obsavan.page.web.element_hide

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.mbrowser.R

class ElementHideView(context: Context,val listener: Listener) : FrameLayout(context) {

    var seekBar : SeekBar
    var ttElement : TextView

    init {
        inflate(context, R.layout.page_web_element_hide, this)
        seekBar = findViewById(R.id.seekBar)
        ttElement = findViewById(R.id.ttElement)

        findViewById<View>(R.id.btnYes).setOnClickListener {
            // Submits the text exactly as displayed, whether the host set it or the user edited
            // it.
            listener.submit(ttElement.text.toString())
        }
        findViewById<View>(R.id.btnCancel).setOnClickListener {
            listener.cancel()
        }
        seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            // Forwards every progress change, including programmatic ones from setParentSize,
            // because the fromUser flag is ignored.
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                listener.setHidePos(p1)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
        ttElement.setOnClickListener {
            DialogUtils2.showSingleLineInput(App.getString(R.string.修改),"",ttElement.text.toString()){ txt ->
                ttElement.text = txt as String
            }
        }
    }


    fun onCurHideRuleChanage(ruleStr : String){
        ttElement.text = ruleStr
    }

    fun setParentSize(max : Int){
        App.runOnUi {
            // A size of n gives positions 0..n-1, so a size of 5 gives a max of 4; a size of zero
            // or less gives 0.
            seekBar.max = if(max > 0) {
                max - 1
            } else {
                0
            }

            seekBar.progress = 0
        }
    }

    interface Listener{
        fun submit(ruleStr : String)
        fun cancel()
        fun web(): WebKt
        fun setHidePos(pos : Int)
    }
}
