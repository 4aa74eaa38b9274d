package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.page.ivue.listview.treelist.TreeList;

import java.util.HashMap;
import java.util.Map;

/**
 * The single source object is cast to HashMap in getMap and to TreeList in n. An instance
 * therefore serves only one of the two roles.
 */
public final class MapSourceAdapterListener implements com.chad.library.adapter.base.d.c_2, provider.ViewTarget {

    public final Object source;

    public MapSourceAdapterListener(Object source) {
        this.source = source;
    }

    // provider.ViewTarget 方法
    @Override
    public Map getMap() {
        return (HashMap) source;
    }

    // com.chad.library.adapter.base.d.c_2 方法
    @Override
    public void n(com.chad.library.adapter.base.d adapter, View view, int position) {
        TreeList treeList = (TreeList) source;
        treeList.setSel(position);
    }

}
