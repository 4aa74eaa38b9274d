/*
 * A LinearLayout card with a title, a hide button and a frame for attribute rows, tied to one EON
 * value. bind stores the listener and value and builds a SetupItemBuilder that places its rows in
 * frameAttr and runs onChange on each update. frameAttr must be set before bind, and bind before
 * factory, listener or eon are read.
 */
package studio.lantafen

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.camera2.config.b_2
import app.editor.KrListener
import app.jian.SetupItemBuilder
import app.ui.SwitchConsumer
import cn.nr19.jian.`object`.EON
import functions.ValueCallback2

class CardItemView(context: Context?, attrs: AttributeSet?): LinearLayout(context, attrs) {

    var sign: String = ""
    lateinit var headView:View
    lateinit var ttName: TextView
    lateinit var btnHide: ImageView
    lateinit var frameAttr: LinearLayout

    lateinit var listener: KrListener
    lateinit var eon: EON
    lateinit var factory: SetupItemBuilder

    @JvmField
    var owner: SwitchConsumer? = null

    var KEY: String = ""

    fun bind(
        listener: KrListener,
        eon: EON,
        call: ValueCallback2<in EON, Unit>
    ){
        this.listener = listener
        this.eon = eon
        val onChange = b_2(call, this, 28)
        val builder = SetupItemBuilder()
        builder.context = context
        // frameAttr is lateinit, so binding before it is assigned throws
        // UninitializedPropertyAccessException.
        builder.parent = frameAttr
        builder.listener = listener
        builder.eon = eon
        builder.uplistener = { onChange() }
        factory = builder
    }

    fun setName(name: String){
        // KEY keeps the first name only: setName("A") then setName("B") leaves KEY "A" and shows
        // "B".
        if(KEY.isEmpty()){
            KEY = name
        }
        ttName.text = name
    }
}
