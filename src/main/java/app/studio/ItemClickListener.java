/*
 * Handles a tap on an attribute list row. It first refills the attribute setup view for the held
 * JianView, using the stored KrListener and setup listener. It then reads the "ev" value of the
 * tapped row and reports it to the setup view's listener as the selected view. The adapter and
 * view arguments are ignored.
 */
package app.studio;

import android.view.View;

import app.editor.KrListener;

import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView;
import cn.obsavan.extend.studio.coder.layout.EvrAttrSetupView.Listener;
import cn.obsavan.toolutils.listview.ListView;
import cn.nr19.jian_view.JianView;

public final class ItemClickListener implements com.chad.library.adapter.base.listener.OnItemClickListener {
    public final JianView jianView;
    public final EvrAttrSetupView layoutView;
    public final KrListener krListener;
    public final Listener listener;
    public final ListView listView;

    public ItemClickListener(EvrAttrSetupView evrAttrSetupView, JianView jianView, KrListener krListener, Listener config, ListView listView){
        this.layoutView = evrAttrSetupView;
        this.jianView = jianView;
        this.krListener = krListener;
        this.listener = config;
        this.listView = listView;
    }
    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        EvrAttrSetupView layoutView = this.layoutView;
        // Refilled before the selection is reported, so the listener sees a panel already bound to
        // the held JianView.
        layoutView.fillAttributes(this.jianView, this.krListener, this.listener);
        Object value = listView.getItem(position).values.get("ev");

        // A non-JianView "ev" value throws ClassCastException; a missing one is passed on as null.
        layoutView.getListener().onViewSelected((JianView) value);
    }
}
