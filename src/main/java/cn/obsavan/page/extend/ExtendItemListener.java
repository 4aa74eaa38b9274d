/*
 * Forwards taps in an extension grid to the FvExtend page. Each call passes the x where the list
 * last saw a touch, the tapped view's screen y, the list and the item position. A tap on the row's
 * button child goes to the long-press handler, so the button opens the same action as holding the
 * row down.
 */
package cn.obsavan.page.extend;

import android.view.View;

import app.files.ViewHelper;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

public final class ExtendItemListener implements com.chad.library.adapter.base.listener.OnItemChildClickListener, com.chad.library.adapter.base.listener.OnItemClickListener {
    public final ListView listView;
    public final FvExtend extend;

    public ExtendItemListener(FvExtend fvExtend, ListView listView) {
        this.extend = fvExtend;
        this.listView = listView;
    }

    @Override
    public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        // Child clicks on any other view id are ignored.
        if(view.getId() == R.id.button) {
            final ListView listView = this.listView;
            extend.onItemLongClick(listView.getDownX(), ViewHelper.getScreenY(view).floatValue(), listView, position);
        }
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        final ListView listView = this.listView;
        extend.onItemClick(listView.getDownX(), ViewHelper.getScreenY(view).floatValue(), listView, position);
    }
}
