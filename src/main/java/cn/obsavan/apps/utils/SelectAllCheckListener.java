/*
 * Checkbox listener that sets the selected state of every item in the list to the checkbox's new
 * checked state.
 */
package cn.obsavan.apps.utils;

import android.widget.CompoundButton;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.page.ivue.listview.ListView;

import java.util.Iterator;

public final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ListView listView;

    public SelectAllCheckListener(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z6) {
        Iterator<ListItem> it = this.listView.getList().iterator();
        while (it.hasNext()) {
            it.next().setSelected(z6);
        }
        // re is called once after the loop, not once per item, so every item has changed before
        // ListView.re runs.
        this.listView.re();
    }
}
