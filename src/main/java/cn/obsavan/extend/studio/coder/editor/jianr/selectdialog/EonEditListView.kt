package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import cn.obsavan.extend.studio.coder.editor.jianr.JianListListener
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.dp
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.ItemTouchCallback
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian_view.utils.JianViewUtils
import com.chad.library.adapter.base.BaseViewHolder
import resource.ResourceUtils

/**
 * List editor for EON entries: each row holds a name and, under key "obj", its value node.
 */
class EonEditListView(context: Context,set: AttributeSet?):ListView(context,set) {

    var editContext: JianListListener? = null

    init {
        // Rows are not checkable; interaction comes only through the child views listed below.
        setAdapter(EonEditAdapter(list, R.layout.kr_jian_dialog_sel_var_eon_edit_item), orientation = VERTICAL,
            canClickChecked = false, multiCheck = false)

        nAdapter?.let {
            it.clickListener = EonEditListViewListener(this)
            // Only these child ids forward clicks to EonEditListViewListener; taps elsewhere on a
            // row do nothing.
            it.childClickIds = intArrayOf(
                R.id.btnUp,
                R.id.btnDown,
                R.id.btnDelete,
                R.id.ttName,
                R.id.ttValue
            )
        }

        val touchHelper = ItemTouchHelper(ItemTouchCallback((nAdapter as EonEditAdapter), 120.dp,60.dp))
        touchHelper.attachToRecyclerView(this)
        // fails fast when no adapter is set
        nAdapter!!
    }

    /**
     * Builds a new EONNode in list order. Rows with an empty name, or whose "obj" is missing or
     * not a Node, are skipped.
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

    override fun toString(): String {
        return get().toString()
    }

    class EonEditAdapter(list: MutableList<ListRow>,
                         layout: Int
                         ): ListAdapter(list, layout), ItemTouchCallback.OnItemMoveListener {
        override fun convert(holder: BaseViewHolder?, item: ListRow?) {
            item?:return
            // Registered on every bind so recycled holders also forward clicks.
            clickIds?.apply {holder!!.addOnClickListener(*this)}

            holder!!.setText(R.id.ttName, item.name)

            val ttValue = holder.getView<TextView>(R.id.ttValue)
            // Text colour follows the value type: string, number, JS code, or plain text for the
            // rest.
            val any = item.values["obj"]
            if(any is StrNode){
                ttValue.setTextColor(JianViewUtils.strColor)
                ttValue.text = any.value
            }else if(any is NumNode){
                ttValue.setTextColor(ResourceUtils.getColor(R.color.tNum))
                ttValue.text = any.value.toString()
            }else if(any is ECode){
                if(any.type == ECode.TYPE_JS) {
                    ttValue.setTextColor(ResourceUtils.getColor(R.color.js))
                    ttValue.text = any.value
                }else {
                    ttValue.setTextColor(JianViewUtils.textColor)
                    ttValue.text = any.value
                }
            }else{
                ttValue.setTextColor(JianViewUtils.textColor)
                // A row with no "obj" shows "null", because Kotlin's Any?.toString() handles null.
                ttValue.text = any.toString()
            }
        }
        override fun onItemMove(fromPosition: Int, toPosition: Int) {

        }
    }

}
