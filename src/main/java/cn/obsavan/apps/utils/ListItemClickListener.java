/*
 * On a long press of a list item, closes an owning bottom sheet or dialog, then reports the item's
 * message, or an empty string for the first row, to a callback.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import app.reader.sheet.ReaderBottomSheet;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.page.ivue.listview.ListView;

public final class ListItemClickListener implements com.chad.library.adapter.base.listener.OnItemLongClickListener {
    public final ListView listView;
    public final Object target;
    public final kotlin.jvm.functions.Function1 callback;

    public ListItemClickListener(ListView listView, Object target, kotlin.jvm.functions.Function1 callback) {
        this.listView = listView;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final boolean onItemLongClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        ListItem it = this.listView.getItem(position);
        // Returning false for a missing item leaves the long press unconsumed, and nothing is
        // dismissed.
        if (it == null) {
            return false;
        }
        Object target = this.target;
        // Only ReaderBottomSheet and Dialog targets are dismissed. Other targets stay open, but
        // the callback still runs.
        if (target instanceof ReaderBottomSheet) {
            ((ReaderBottomSheet) target).dismiss();
        } else if (target instanceof Dialog) {
            ((Dialog) target).dismiss();
        }
        // Row 0 always reports an empty string instead of its message.
        if (position == 0) {
            this.callback.invoke("");
        } else {
            this.callback.invoke(it.getMsg());
        }
        // Returning true consumes the long press.
        return true;
    }
}
