package androidx.lifecycle.compose

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.editor.KrListener
import app.jian.SetupItemBuilder
import app.lambda.ActionLambda
import app.studio.DispatchAction
import app.studio.TextAttrAction
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianImageView
import cn.nr19.jian_view.view.JianTextView
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import functions.BiFunction

/**
 * Progress callback of a SetupItemBuilder seek row (addSeekBarItem): the bar runs from 0, so the
 * value is progress + min; the label shows it with its unit and the value is saved under key.
 */
class l_2(
    val min: Int,
    val unit: String,
    val builder: SetupItemBuilder,
    val def: Int,
    val key: String
) : BiFunction<Int, TextView?, Unit> {
    override fun invoke(progress: Int, label: TextView?) {
        val value = progress + min
        label?.text = "$value$unit"
        builder.saveValue(value, key)
    }

    private var setupView: EvrAttrSetupView? = null
    private var editor: KrListener? = null
    private var rev: JianView? = null

    /** Kind 1: the "视图属性" section of EvrAttrSetupView; pd (kept in min) is the divider margin. */
    constructor(pd: Int, kind: Int, setupView: EvrAttrSetupView, editor: KrListener, rev: JianView) :
        this(pd, "", SetupItemBuilder(), kind, "") {
        this.setupView = setupView
        this.editor = editor
        this.rev = rev
    }

    /** Fills the section with the rows of rev's own view type, saved into the view's attrs. */
    operator fun invoke(btnAdd: View, child: LinearLayout) {
        val setupView = setupView!!
        builder.context = setupView.context
        builder.parent = child
        builder.listener = editor!!
        builder.eon = setupView.eon
        builder.uplistener = { ActionLambda(setupView, 27)() }
        if (rev is JianTextView) {
            builder.addDivider(min)
            builder.addLinkItem("对齐", "左上", DispatchAction(setupView, builder, 0))
        }
        if (rev is JianImageView) {
            builder.addDivider(min)
            builder.addLinkItem("图片", "") { TextAttrAction(builder, 0).invoke(it) }
        }
    }
}
