/*
 * Child-view click listener that looks up the list item at the clicked position and hands it to a
 * callback.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.page.ivue.listview.ListView;

import kotlin.jvm.functions.Function1;

public final class ItemClickListener implements com.chad.library.adapter.base.listener.OnItemChildClickListener {
    public final Function1 callback;
    public final ListView listView;

    public ItemClickListener(Function1 valueCallback2, ListView listView) {
        this.callback = valueCallback2;
        this.listView = listView;
    }

    @Override
    public final void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int i) {
        ListItem listItem = this.listView.getItem(i);
        // When getItem returns null for the position, the click is ignored and the callback is not
        // invoked.
        if (listItem == null) {
            return;
        }
        this.callback.invoke(listItem);
    }
}
