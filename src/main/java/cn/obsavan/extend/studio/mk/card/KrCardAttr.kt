/*
 * A LinearLayout card that holds an EON value and builds a MkSetupFactory whose parent is the
 * frameAttr container. inin must run before set, because set reuses the listener that inin stores.
 * Every factory reports changes through the caller's upListener, and set also hands the new
 * factory to a callback queued in pendingCallback.
 */
package cn.obsavan.extend.studio.mk.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.extend.studio.searchengine.EditorListener
import cn.obsavan.extend.studio.mk.factory.MkSetupFactory
import cn.nr19.jian.`object`.EON

class KrCardAttr(context: Context,attrs: AttributeSet):
    LinearLayout(context,attrs) {

    companion object{
        // 默认状态
        const val DEFAULT_STATE = 0
    }

    var sign:String = ""

    /**
     * headView, ttName, btnHide and frameAttr are not assigned here. frameAttr must be set before
     * inin or set reads it, and ttName must be set before setName.
     */
    lateinit var headView: View

    lateinit var ttName: TextView
    lateinit var btnHide: ImageView
    lateinit var frameAttr: LinearLayout

    var KEY: String = ""

    lateinit var listener: EditorListener
    lateinit var eon: EON
    lateinit var factory: MkSetupFactory

    /**
     * This is the only place that assigns listener, so calling set before inin throws
     * UninitializedPropertyAccessException.
     */
    fun inin(listener: EditorListener, eon: EON, upListener: (EON)-> Unit){
        this.listener = listener
        this.eon = eon

        factory = MkSetupFactory().also {
            it.context = context
            it.parent = frameAttr
            it.listener = listener
            it.eon = this.eon
            // this.eon is read when the factory fires, not when the factory is built.
            it.upListener = {
                upListener.invoke(this.eon)
            }
        }
    }

    fun set(eon: EON, upListener: (EON)-> Unit){
        this.eon = eon

        factory = MkSetupFactory().also {
            it.context = context
            it.parent = frameAttr
            it.listener = listener
            it.eon = this.eon
            it.upListener = {
                upListener.invoke(this.eon)
            }
        }

        // A callback queued before set runs once with the new factory and is then cleared. If
        // nothing is queued, set only rebuilds the factory.
        pendingCallback?.invoke(factory)
        pendingCallback = null
    }

    fun setName(str: String){
        // KEY keeps the first name given while it is empty: setName("A") then setName("B") leaves
        // KEY "A" while the label shows "B".
        if(KEY.isEmpty()) KEY = str
        ttName.text = str
    }

    @JvmField
    var pendingCallback: ((MkSetupFactory) -> Unit)? = null
}
