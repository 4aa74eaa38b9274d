package cn.obsavan.page.extend;

import android.view.View;

import app.list.DataItem;

import functions.ItemClickCallback;
import kotlin.Unit;

public final class OpenFileClickListener implements ItemClickCallback {
    public final OfflinePage page;
    public OpenFileClickListener(OfflinePage page) {
        this.page = page;
    }
    @Override
    public final Object invoke(Object adapterObj, Object viewObj, Object positionObj) {
        com.chad.library.adapter.base.BaseQuickAdapter adapter = (com.chad.library.adapter.base.BaseQuickAdapter) adapterObj;
        View view = (View) viewObj;
        int position = (Integer) positionObj;
        adapter.getClass();
        view.getClass();
        OfflinePage page = this.page;
        DataItem item = page.listView.getItem(position);
        String url;
        if (item != null) {
            url = item.getString("url");
        } else {
            url = null;
        }
        // A missing item or url throws a NullPointerException here instead of loading an empty
        // address.
        url.getClass();

        page.loadUrl("file://".concat(url));
        return Unit.INSTANCE;
    }
}
