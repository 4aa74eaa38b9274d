/*
 * Shows each variable's name and value in a row and forwards row gestures to the two listener
 * fields. A tap is passed straight to clickListener. A long press opens a single-line input titled
 * with the name and prefilled with the current value; the text entered goes to longClickListener
 * with the row's position, then that row is redrawn. A drag step swaps two list entries unless
 * setDragEnabled(false) was called.
 */
package studio.lantafen

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SwipeRevealCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import functions.ValueCallback2
import java.util.Collections

/**
 * The variable rows of a data card. A tap goes to clickListener with the row's view and
 * position; a long press asks for a new value and hands it to longClickListener with the position.
 */
class VarListAdapter(layoutId: Int, list: MutableList<MkVarListItem>) :
    BaseQuickAdapter<MkVarListItem, BaseViewHolder>(layoutId, list), SwipeRevealCallback.ItemMoveListener {

    var clickListener: ((View, Int) -> Any?)? = null
    var longClickListener: ((String, Int) -> Any?)? = null
    /**
     * Starts true and is changed only by setDragEnabled; onItemMove reads it.
     */
    private var dragEnabled = true

    init {
        setOnItemClickListener { _, view, position -> clickListener?.invoke(view, position) }
        setOnItemLongClickListener { _, _, position ->
            val item = data[position]
            DialogUtils2.showSingleLineInput(item.name, "", item.value, ValueCallback2<Any?, Any?> {
                // The row is redrawn after the listener runs, so a value the listener stored on
                // the item shows at once.
                longClickListener?.invoke(it as String, position)
                notifyItemChanged(position)
            })
            // True marks the long press as handled.
            true
        }
    }

    override fun convert(holder: BaseViewHolder, item: MkVarListItem) {
        holder.setText(R.id.name, item.name)
        holder.setText(R.id.value, item.value)
    }

    fun bindRecycler(recyclerView: RecyclerView) {
        recyclerView.adapter = this
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // With dragging off, the data is left as it is and no move is reported.
        if (!dragEnabled) return
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }
}
