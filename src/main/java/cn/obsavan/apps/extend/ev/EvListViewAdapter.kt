/*
 * A RecyclerView adapter that builds each item view from a script or a view file and fills it from
 * an EONObj. Each view is produced by E_2 under its own E3Context derived from runData, and the
 * context collects errors so that a failed build turns into an error TextView. The n method then
 * matches each entry in the item's datas to the child view that getPar returns for its key, and it
 * makes the views named in clickIds clickable. The runData, script or filePath, and clickIds
 * fields must be set before items are created or bound.
 */
package cn.obsavan.apps.extend.ev

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.script.app.ScriptRunner
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.ev.ev.EV
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import f4.a_2
import f4.h_2

class EvListViewAdapter(bindData: MutableList<EONObj>):a_2<EONObj,h_2>(bindData){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return E_2(parent,viewType)
    }
    override fun E_2(parent: ViewGroup, viewType: Int): h_2 {
        // Without runData no script can run, so every item becomes a fixed-text error view.
        val rd=runData ?: return o((View.inflate(parent.context,R.layout.f_error,null) as TextView).apply {
            this.text="加载项目视图失败"
        })
        val crd= E3Context(rd)
        val erlist=ArrayList<String>()
        // Each error is passed on to runData's own listener and also recorded in erlist so it can
        // appear in the fallback view.
        crd.setErrorListener(object : ScriptRunner.ErrorListener {
            override fun onError(e: E3Exception) {
                runData!!.getErrorListener().onError(e)
                erlist.add(e.toString())
            }
        })
        // A non-empty script takes precedence, and the file is loaded only when the script is
        // empty. An MKV result is initialised with onInit(true) and then onLoad with an empty
        // callback.
        var v: Any? =
                if(script.isNotEmpty()){
                    ScriptRunner(crd, false).eval(script)
                }else{
                    QvUtils.loadSafely(parent.context,filePath,crd).apply {
                        if(this is MKV){
                            onInit(true)
                            onLoad { }
                        }
                    }
                }

        // the item falls back to an error view listing the collected errors
        if(v !is View)
        {
            // Joins the non-empty errors with blank lines and then trims the final separator. For
            // example, "a", "" and "b" give "a\n\nb".
            val et=StringBuilder()
            for (s in erlist){
                if(s.isNotEmpty()) et.append(s).append("\n\n")
            }
            if(et.endsWith("\n\n")) et.delete(et.length-2,et.length)

            v = (View.inflate(parent.context,R.layout.f_error,null) as TextView).apply {
                text="解析视图模块失败 $filePath \n\n $et"
            }
        }
        erlist.clear()

        // Listeners are attached only if i or j are set when the holder is created. The position
        // is computed at click time, and the long-click handler returns true.
        return o(v as View).also { holder ->
            val itemView = holder.itemView
            if(i != null){
                itemView.isClickable=true
                itemView.setOnClickListener { i?.invoke(getRealPosition(holder)) }
            }
            if(j != null){
                itemView.isLongClickable=true
                itemView.setOnLongClickListener { j?.invoke(getRealPosition(holder)); true }
            }
        }
    }
    var runData: E3Context?=null
    var clickIds:LinkedHashSet<String>?=null
    var filePath=""
    var script=""

    /**
     * Positions below s() clamp to 0. For example, with s() equal to 1, layout position 0 gives 0
     * and layout position 3 gives 2.
     */
    fun getRealPosition(h:h_2):Int{
        return if(h.layoutPosition < s()) 0 else h.layoutPosition - s()
    }

    /**
     * Binding happens only when the item view is an EV and runData is set; otherwise the item is
     * left untouched.
     */
    override fun n(helper: h_2, item: EONObj) {
        helper.itemView.apply {
            if(this is EV){
                if(runData!=null){
                    // CompoundButton extends TextView, so its branch must come before the TextView
                    // branch or a checkbox would never have its checked state set.
                    item.datas.forEach { tia->
                        when(val tv=getPar(tia.key)){
                            is CompoundButton -> {
                                // A String sets the label. Otherwise only a value equal to true
                                // checks the box; anything else unchecks it.
                                if(tia.value is String) tv.text= tia.value as String
                                else tv.isChecked = tia.value==true
                            }
                            is TextView -> {
                                // Values that are not strings are ignored for plain text views.
                                if(tia.value is String) tv.text= tia.value as String
                            }
                            is ImageView ->{
                                if(tia.value is String)
                                    // The string is resolved as a path through runData before the
                                    // image is loaded.
                                    Widget.loadImage(u,tv, runData!!.resolvePath(tia.value as String),false)
                            }
                        }
                    }
                    clickIds?.also { it1->
                        it1.forEach {
                            val iv=getPar(it)
                            if(iv is View){
                                if(!iv.isClickable) iv.isClickable=true
                                // These child listeners report the same adjusted position as the
                                // item-level click handler.
                                iv.setOnClickListener { i?.invoke(getRealPosition(helper)) }

                            }
                        }
                    }
                    helper.addOnClickListener()
                    upViewData()
                }
            }

        }
    }
}
