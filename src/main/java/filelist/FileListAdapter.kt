package filelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.files.CommonUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Rows of a file tree: a folder (type 0) or file icon and the name, indented by the item's level.
 * A selected item gets selectBackColor as background; 0 leaves rows unmarked.
 */
class FileListAdapter(layoutResId: Int, list: MutableList<TreeListItem>) :
    BaseQuickAdapter<TreeListItem, BaseViewHolder>(layoutResId, list) {

    var selectBackColor = 0

    override fun convert(holder: BaseViewHolder, item: TreeListItem) {
        holder.getView<TextView>(R.id.name)?.text = item.name
        holder.getView<ImageView>(R.id.img)?.setImageResource(if (item.type == 0) R.mipmap.wenjianjia else R.mipmap.wenjian)
        holder.itemView.setPadding(CommonUtils.dpToPx(15) * item.level, holder.itemView.paddingTop,
            holder.itemView.paddingRight, holder.itemView.paddingBottom)
        if (item.sel && selectBackColor != 0) {
            holder.itemView.setBackgroundColor(selectBackColor)
        } else {
            holder.itemView.background = null
        }
    }
}
