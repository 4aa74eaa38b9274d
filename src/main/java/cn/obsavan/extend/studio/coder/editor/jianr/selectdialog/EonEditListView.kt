/*
 * A list view for editing name and value pairs, where each row is a DataItem holding a name and an
 * "obj" value. The adapter shows each row's name and draws its value in a color chosen by node
 * type. Taps on row buttons go to EonEditListViewListener. get() turns the current rows into an
 * EONNode.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import app.list.DataItem
import app.list.MapItemAdapter
import cn.nr19.jian_view.editor.jianr.JianEditViewContext
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.dp
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SwipeRevealCallback
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian_view.utils.JianViewUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.ColorUtils

class EonEditListView(context: Context,set: AttributeSet?):ListView(context,set) {

    var jianContext: JianEditViewContext? = null

    init {
        // The adapter is built on the same `list` that get() reads and RemoveItemAction removes
        // from, so every change to the rows goes through this one list.
        initSingleColumn(EonEditAdapter(R.layout.kr_jian_dialog_sel_var_eon_edit_item, list))

        nAdapter?.let {
            it.setOnItemChildClickListener(EonEditListViewListener(this))
            // Only these ids reach the listener, because convert() registers this same array on
            // each row holder.
            it.childClickIds = intArrayOf(
                R.id.btnUp,
                R.id.btnDown,
                R.id.btnDelete,
                R.id.ttName,
                R.id.ttValue
            )
        }

        // Swipe gestures use the same adapter, which is why EonEditAdapter also implements
        // SwipeRevealCallback.ItemMoveListener.
        val touchHelper = ItemTouchHelper(SwipeRevealCallback((nAdapter as EonEditAdapter), 120.dp,60.dp))
        touchHelper.attachToRecyclerView(this)
        // fails fast when no adapter is set
        nAdapter!!
    }

    /**
     * Keeps a row only if it has a non-empty name and its "obj" is a Node. For example, the rows
     * ("a", StrNode), ("", NumNode) and ("b", no obj) give an EONNode with just "a".
     */
    fun get(): EONNode {
        val out = EONNode()
        for (item in list) {
            val name = item.getName2()
            val o = item.values["obj"]
            if(o != null && name.isNotEmpty() && o is Node){
                out.put(name, o)
            }
        }
        return out
    }

    /**
     * Serializes the rows as they are at call time, using the same filtering as get().
     */
    override fun toString(): String {
        return get().toString()
    }

    class EonEditAdapter(layout: Int,
                         list: MutableList<DataItem>
                         ): MapItemAdapter(layout, list), SwipeRevealCallback.ItemMoveListener {
        /**
         * Picks the value's color from its node type. If a row has no "obj" at all, the last
         * branch shows the text "null", because Kotlin's toString on a null value returns that.
         */
        override fun convert(holder: BaseViewHolder, item: DataItem) {
            childClickIds?.apply {holder.addOnClickListener(*this)}

            holder.setText(R.id.ttName, item.getName2())

            val ttValue = holder.getView<TextView>(R.id.ttValue)
            val any = item.values["obj"]
            if(any is StrNode){
                ttValue.setTextColor(JianViewUtils.tStrColor)
                ttValue.text = any.value
            }else if(any is NumNode){
                ttValue.setTextColor(ColorUtils.getColor(R.color.tNum))
                ttValue.text = any.value.toString()
            }else if(any is ECode){
                // A JavaScript ECode gets the js color, and any other ECode type uses the plain
                // text color.
                if(any.type == ECode.TYPE_JS) {
                    ttValue.setTextColor(ColorUtils.getColor(R.color.js))
                    ttValue.text = any.value
                }else {
                    ttValue.setTextColor(ColorUtils.getColor(R.color.text))
                    ttValue.text = any.value
                }
            }else{
                ttValue.setTextColor(ColorUtils.getColor(R.color.text))
                ttValue.text = any.toString()
            }
        }
        override fun onItemMove(fromPosition: Int, toPosition: Int) {

        }
    }

}
