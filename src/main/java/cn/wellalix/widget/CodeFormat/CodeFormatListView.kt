package cn.wellalix.widget.CodeFormat

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.code.TreeItem
import app.code.TreeItemDetail
import app.ui.DispatchListener
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import functions.ValueCallback2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Shows the rows built by TreeHighlighter (HTML or JSON) as a folding code tree. Only the opened
 * rows are in `items`; a row's path is its parent's path plus "-" and its index, so the number of
 * "-" is its depth.
 */
class CodeFormatListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    val items = ArrayList<TreeItem>()

    var nAdapter: BaseQuickAdapter<TreeItem, BaseViewHolder>? = null

    /** 1 JSON, 2 HTML */
    @set:JvmName("setCodeTypeField") // a function of the same JVM name sets it for Java callers
    var codeType = 2

    var curSelectPosition = -1

    var downX = 0f
    var downY = 0f

    init {
        layoutManager = ILinearLayoutManager(context)
        nAdapter = object : BaseQuickAdapter<TreeItem, BaseViewHolder>(android.R.layout.simple_list_item_1, items) {
            override fun convert(holder: BaseViewHolder, item: TreeItem) {
                val text = SpannableStringBuilder()
                // one indent step per "-" in the path
                repeat(item.path.count { it == '-' }) { text.append("  ") }
                if (item.hasChildren) text.append(if (item.expanded) "- " else "+ ")
                item.title?.let { text.append(it) }
                // a closed branch shows its closing part on the same line
                if (item.hasChildren && !item.expanded) item.detail.summary?.let { text.append(" … ").append(it) }
                val tv = holder.getView<TextView>(android.R.id.text1)
                tv.text = text
                tv.setBackgroundColor(if (item.selected) ContextCompat.getColor(context, R.color.select) else Color.TRANSPARENT)
            }
        }
        nAdapter!!.setOnItemClickListener(DispatchListener(this, 11))
        adapter = nAdapter
        this.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    private fun newItem(detail: TreeItemDetail, path: String): TreeItem {
        val item = TreeItem()
        item.detail = detail
        item.title = detail.title
        item.path = path
        item.hasChildren = !detail.children.isNullOrEmpty()
        item.visible = true
        return item
    }

    fun setCodeType(type: Int) {
        codeType = type
    }

    /** The top rows, all closed. */
    fun setData(data: List<TreeItemDetail>?) {
        items.clear()
        curSelectPosition = -1
        data?.forEachIndexed { i, detail -> items.add(newItem(detail, "${i + 1}")) }
        nAdapter?.notifyDataSetChanged()
    }

    fun getItemData(position: Int): TreeItem? = items.getOrNull(position)

    fun select(position: Int) {
        getItemData(curSelectPosition)?.let {
            it.selected = false
            nAdapter?.notifyItemChanged(curSelectPosition)
        }
        curSelectPosition = position
        getItemData(position)?.let {
            it.selected = true
            nAdapter?.notifyItemChanged(position)
        }
    }

    fun expand(position: Int) {
        val item = getItemData(position) ?: return
        if (item.expanded) return
        item.expanded = true
        val children = item.detail.children ?: return
        val rows = children.mapIndexed { i, child -> newItem(child, "${item.path}-${i + 1}") }
        items.addAll(position + 1, rows)
        if (curSelectPosition > position) curSelectPosition += rows.size
        nAdapter?.notifyItemChanged(position)
        nAdapter?.notifyItemRangeInserted(position + 1, rows.size)
    }

    fun collapse(position: Int) {
        val item = getItemData(position) ?: return
        item.expanded = false
        // the opened rows below it are all those whose path starts with its own
        var end = position + 1
        while (end < items.size && items[end].path.startsWith(item.path + "-")) end++
        val count = end - position - 1
        items.subList(position + 1, end).clear()
        if (curSelectPosition in position + 1 until end) curSelectPosition = -1
        else if (curSelectPosition >= end) curSelectPosition -= count
        nAdapter?.notifyItemChanged(position)
        nAdapter?.notifyItemRangeRemoved(position + 1, count)
    }

    /** The source of the row with all its children, one line each, indented by depth. */
    fun getText(position: Int): String {
        val detail = getItemData(position)?.detail ?: return ""
        val builder = StringBuilder()
        appendText(builder, detail, "")
        return builder.toString().trimEnd('\n')
    }

    private fun appendText(builder: StringBuilder, detail: TreeItemDetail, indent: String) {
        builder.append(indent).append(detail.title ?: "").append("\n")
        detail.children?.forEach { appendText(builder, it, "$indent ") }
        detail.summary?.let { builder.append(indent).append(it).append("\n") }
    }

    /** The row's own line in a text box, where any part of it can be selected. */
    fun freeCopy(position: Int) {
        val title = getItemData(position)?.title ?: return
        DialogUtils2.showInputDialog(null, null, title.toString(), 3, ValueCallback2<Any?, Unit> { })
    }

    /** The whole source of the row in a text box for copying. */
    fun enterCopyMode(position: Int) {
        if (getItemData(position) == null) return
        DialogUtils2.showInputDialog(null, null, getText(position), 10, ValueCallback2<Any?, Unit> { })
    }
}
