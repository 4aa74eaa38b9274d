package adapter

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.wellalix.widget.listview.ListItem
import listview.CheckableItem

/**
 * Rows of the debug log dialog: name and time, both coloured by the entry's level in t2.
 */
class ItemAdapter(layoutResId: Int, list: MutableList<ListItem>) : CheckableItem(layoutResId, list) {
    override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
        holder ?: return
        item ?: return

        holder.setText(R.id.name, item.name)
        holder.setText(R.id.time, item.t)

        var color = App.getColor(R.color.name)
        // Levels -1 and -5 show red, 0 shows the select colour, and any other level keeps the name
        // colour.
        when (item.t2) {
            -1, -5 -> color = App.getColor(R.color.red)
            0 -> color = App.getColor(R.color.select)
        }

        holder.setTextColor(R.id.name, color)
        holder.setTextColor(R.id.time, color)
    }
}
