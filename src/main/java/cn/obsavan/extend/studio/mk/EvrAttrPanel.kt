/*
 * Floating attribute panel for a JianView tree. showEv makes a view current and hands it to the
 * setup view, whose edits post a debounced repaint message. fillTree flattens the view hierarchy
 * into list rows, and setPath selects a view by child indices. The listener must be assigned
 * before showEv or setPath, since both call it.
 */
package cn.obsavan.extend.studio.mk

import app.list.DataItem
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.camera.camera2.impl.c_2
import androidx.core.view.children
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListView
import cn.nr19.jian_view.JianView
import com.blankj.utilcode.util.ThreadUtils
import app.editor.KrListener
import java.util.ArrayList
import java.util.HashMap

@SuppressLint("SetTextI18n")
class EvrAttrPanel(context: Context) : FrameLayout(context,null) {
    init {
        inflate(context,R.layout.qr_ev_layout_attr,this)
    }

    val configTag = "config_extend"
    var btnEv = findViewById<View>(R.id.btnEV)
    @JvmField
    val ttEvName = findViewById<TextView>(R.id.ttEvName)
    val btnExit = findViewById<View>(R.id.btnExit)
    val setupView = findViewById<EvrAttrSetupView>(R.id.attrView)
    var btnDraw = findViewById<View>(R.id.btnDraw)

    @JvmField
    val listEv = findViewById<ListView>(R.id.listEv)
    @JvmField
    val divEv = findViewById<View>(R.id.divEv)

    val copyattr: HashMap<String,Any> = hashMapOf()

    /**
     * Messages sent here go to RepaintHandler; up() in showEv posts message 50.
     */
    val mHandler: Handler = Handler(RepaintHandler(this))

    lateinit var listener: PanelListener

    @JvmField
    var curEv: JianView? = null

    /**
     * Walks the tree depth-first, parents before children. Each JianView child becomes a row with
     * its level, the view, its 标识 attribute (or the fallback name) plus its type name, and one "
     * -- " per level, so level 2 gives " --  -- ". Children that are not JianView are skipped
     * along with their subtrees.
     */
    fun fillTree(ds: ArrayList<DataItem>, ev: ViewGroup, s: Int){
        for (cev in ev.children){
            if(cev is JianView) {
                val d = DataItem()
                d.putValue("level",s)
                d.putValue("ev",cev)

                var name: String? = cev.ev.attrs["标识"] as? String
                if( name?.isNotEmpty() != true) name = "未命名"
                val typeName = cev.typeName
                d.putValue("name",name+"($typeName)")
                d.putValue("id",cev.ev.attrs.str("标识",""))
                d.selected = cev == curEv
                var sp = ""
                for(i in 0 until s){
                    sp += " -- "
                }
                d.putValue("msg",sp)
                ds.add(d)
                if(cev is ViewGroup){
                    fillTree(ds,cev,s+1)
                }
            }
        }
    }

    fun showEv(ev: JianView){
        listEv.list.clear()
        divEv.visibility = View.GONE
        // curEv is set before filling, so a later fillTree marks this view's row as selected.
        curEv = ev
        ThreadUtils.runOnUiThread(LabelUpdater(this,ev))
        val treeConfig = listener.getTreeConfig()
        val b = object : EvrAttrSetupView.Listener{
            override fun onViewSelected(v: JianView) {
                listener.onEvSelected(v)
                showEv(v)
            }

            override fun onReset() {
                listener.onDismiss()
            }

            override fun up() {
                val v = ev.ev.attrs["标识"]
                // Only a String 标识 that differs from the shown label posts an update task.
                if(ttEvName.text.toString() != v && v is String){
                    ThreadUtils.runOnUiThread(c_2(this@EvrAttrPanel, 1, v, ev))
                }
                // 300ms 内的多次修改只触发一次刷新
                if(mHandler.hasMessages(50)){
                    mHandler.removeMessages(50)
                }
                val msg = Message()
                msg.what = 50
                mHandler.sendMessageDelayed(msg,300)
            }
        }
        setupView.fillAttributes(ev,treeConfig,b)
    }

    // 路径为以 "-" 分隔的子视图下标
    fun setPath(path: String){
        if(path.isEmpty()) return
        var v: View = listener.getRootView()
        // The leading 0 makes the walk start at the root's first child: path "2-1" goes root,
        // child 0, child 2, then child 1. Empty parts from doubled dashes are skipped.
        for(part in ("0-$path").split("-")){
            if(part.isEmpty()) continue
            val f = part.toInt()
            // Reaching a view that is not a group before the path ends abandons the selection.
            if(v !is ViewGroup) return
            if(v.childCount <= f && v.getChildAt(f) !is ViewGroup) break
            v = v.getChildAt(f)
        }
        // Only a JianView end point is shown, and then the listener is told to hide.
        if(v is JianView){
            showEv(v)
            listener.onHidden()
        }
    }

    interface PanelListener {
        fun onHidden()
        fun getRootView(): ViewGroup
        fun getTreeConfig(): KrListener
        fun onEvSelected(ev: JianView)
        fun onDismiss()
    }

}
