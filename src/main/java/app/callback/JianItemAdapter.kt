/*
 * Adapts a list of EON maps to item views generated by Jian scripts. onCreateViewHolder builds
 * each item view from a layout script path or, if that is empty, from layout code that must leave
 * a View in its 界面 variable. If neither produces a View, it falls back to an error view showing
 * the logged messages, and it wires whole-item click and long-click listeners when the adapter has
 * them. convert pushes each map entry into the child view with the same name and makes the
 * configured child ids clickable. Both steps need jianApi set, and layoutPath and layoutCode must
 * be assigned before any holder is created.
 */
package app.callback

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import app.renroto.JianEval
import app.renroto.ScriptLogger
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils
import cn.nr19.jian_view.view.JianViewError
import java.util.LinkedHashSet
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * 由 Jian 脚本生成条目视图的列表适配器
 */
class JianItemAdapter(layout_id:Int, list:List<Any>?) : BaseQuickAdapter<Any, BaseViewHolder>(layout_id, list as MutableList<Any>?), LoadMoreModule {
    /** 脚本上下文，未设置时条目显示错误视图 */
    var jianApi: JianLeiApi? = null

    /** 需要注册点击监听的子控件 id */
    var clickIds: LinkedHashSet<String>? = null

    /** 布局脚本 */
    lateinit var layoutPath: String

    /** 布局代码 */
    lateinit var layoutCode: String

    /** 绑定数据到视图 */
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Every item must be an EON, or the cast throws. Its entries are read as key-to-value
        // pairs, and each key names a child view looked up through getPar with the script context.
        val map = item as EON
        val itemView = holder.itemView
        if (itemView is JianView) {
            // Without jianApi nothing is bound, and a recycled view keeps whatever it showed
            // before.
            jianApi?.let { m_fm ->
                for ((key, value) in map) {
                    when (val pv = (itemView as JianView).getPar(key, m_fm)) {
                        is TextView if value !is Boolean -> {
                            when(value){
                                is String->{
                                    pv.text = value
                                }
                            }
                        }
                        is CompoundButton->{
                            // Only a Boolean reaches here (a String sets the text above).
                            pv.isChecked = value == true
                        }
                        is ImageView -> {
                            when(value){
                                is String->{
                                    // A String value on an ImageView is passed to
                                    // JianViewUtils.loadImage as the image source.
                                    JianViewUtils.loadImage(context, pv, value, false)
                                }
                            }
                        }
                    }
                }
                // Each id in clickIds that resolves to a View is made clickable and given the same
                // ClickListener kind used for the whole item, so a fresh listener is attached on
                // every bind.
                clickIds?.let { ids ->
                    for (id in ids) {
                        (itemView as JianView).getPar(id, m_fm)?.let {
                            if (it is View) {
                                if (!it.isClickable()) it.setClickable(true)
                                it.setOnClickListener(ClickListener(this, holder, 0))
                            }
                        }
                    }
                }
                holder.addOnClickListener()
                (itemView as JianView).刷新视图()
            }
        }
    }

    /** 创建 ViewHolder */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Without jianApi, the holder wraps an error view and skips both layout parsing and
        // listener wiring.
        jianApi?.let { m_fm ->
            var layout: Any? = null
            var log = ""
            // The logger appends messages and errors to log, which becomes the error view's text
            // if no View is produced; events are dropped.
            val logger = object : ScriptLogger {
                override fun onMessage(msg: String) { log += msg }
                override fun onEvent(code: Int, arg1: String, arg2: String, msg: String) { }
                override fun onError(msg: String) { log += msg }
            }
            when {
                // layoutPath wins when both are set. Reading either lateinit property before it is
                // assigned throws UninitializedPropertyAccessException.
                layoutPath.isNotEmpty() -> {
                    layout = JianEval.parseLayout(layoutPath, JianLei2(m_fm), logger, false)
                }
                layoutCode.isNotEmpty() -> {
                    try {
                        // The code runs in a child context with 界面 preset to an empty string. If
                        // the script never assigns a View to it, the check below falls back to the
                        // error view.
                        val ctx = JianLeiChild(m_fm)
                        ctx.createVar("界面", "")
                        JianEval.runCode(layoutCode, ctx, logger)
                        layout = ctx.getVar("界面")
                    } catch (e: Exception) {
                        // A thrown exception yields an error view showing its message, or 解析失败
                        // when the message is null.
                        layout = JianViewError(context, e.message ?: "解析失败")
                    }
                }
            }
            // Example: with both layoutPath and layoutCode empty, layout stays null and the item
            // shows an error view with an empty log.
            val result = if (layout is View) layout else JianViewError(context, log)
            val holder = createBaseViewHolder(result)
            val v = holder.itemView
            // Whole-item listeners are attached only when an item click or long-click listener is set.
            this.getOnItemClickListener()?.let {
                v.setClickable(true)
                v.setOnClickListener(ClickListener(this, holder, 0))
            }
            this.getOnItemLongClickListener()?.let {
                v.setLongClickable(true)
                v.setOnLongClickListener(LongClickListener(this, holder))
            }
            return holder
        }
        return createBaseViewHolder(JianViewError(context, "未绑定视图上下文"))
    }
}
