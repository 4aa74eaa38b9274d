/*
 * Forwards a row checkbox change to the image adapter's onCheckedChange callback, with the new
 * state and the row's layout position.
 */
package cn.obsavan.page.extend;

import android.widget.CompoundButton;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

public final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ListItem item;
    public final ImageManageView.ImageAdapter adapter;
    public final MyItemBaseViewHolder viewHolder;

    public ItemCheckListener(ListItem item, ImageManageView.ImageAdapter adapter, MyItemBaseViewHolder viewHolder) {
        this.item = item;
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires only when the new state differs from the item's selected flag, so a box set to
        // match its item does not report again. Nothing happens when no callback is set.
        if (this.item.isSelected() != isChecked && this.adapter.onCheckedChange != null) {
            this.adapter.onCheckedChange.invoke(isChecked, this.viewHolder.getLayoutPosition());
        }
    }
}
