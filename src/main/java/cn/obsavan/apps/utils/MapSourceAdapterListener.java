package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.page.ivue.listview.treelist.TreeList;

import java.util.HashMap;
import java.util.Map;

/**
 * The single source object is cast to HashMap in getHeaders and to TreeList in n. An instance
 * therefore serves only one of the two roles.
 */
public final class MapSourceAdapterListener implements com.chad.library.adapter.base.listener.OnItemClickListener, com.bumptech.glide.load.model.Headers {

    public final Object source;

    public MapSourceAdapterListener(Object source) {
        this.source = source;
    }

    // Headers 方法
    @Override
    public Map<String, String> getHeaders() {
        return (HashMap) source;
    }

    // com.chad.library.adapter.base.listener.OnItemClickListener 方法
    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        TreeList treeList = (TreeList) source;
        treeList.setSel(position);
    }

}
