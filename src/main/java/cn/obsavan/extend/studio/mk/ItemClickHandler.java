/*
 * Handles a tap on a row of the panel's event list. It hides divEv, takes the JianView stored
 * under key ev in the tapped item, shows it in the panel and then reports the same view to the
 * panel's listener.
 */
package cn.obsavan.extend.studio.mk;

import android.view.View;

import app.list.DataItem;

import cn.nr19.jian_view.JianView;

public final class ItemClickHandler implements com.chad.library.adapter.base.listener.OnItemClickListener {
    public final EvrAttrPanel host;

    public ItemClickHandler(EvrAttrPanel host) {
        this.host = host;
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        EvrAttrPanel panel = this.host;
        panel.divEv.setVisibility(View.GONE);
        DataItem di = panel.listEv.getItem(position);
        Object value = di.values.get("ev");
        // A row without an ev value yields null here, and that null is passed to both showEv and
        // onEvSelected.
        JianView jianView = (JianView) value;
        panel.showEv(jianView);
        panel.getListener().onEvSelected(jianView);
    }
}
