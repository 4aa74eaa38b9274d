/*
 * Fills the four view fields of a NetItemEditer from its inflated layout. Each id is looked up in
 * source, and findRequiredView and castView throw IllegalStateException naming the field when a
 * view is missing or of the wrong type.
 */
package cn.obsavan.page.ivue;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import cn.nr19.u.view.list.list_ed.EdListView;
import cn.obsavan.mbrowser.R;

/**
 * @Des : NetItemEditer ViewBinding (its @BindView fields, from dialog_netediter)
 */
public final class NetItemEditer_ViewBinding implements Unbinder {
    /**
     * Must run on the UI thread after source is inflated, before target uses any of these fields.
     */
    @UiThread
    public NetItemEditer_ViewBinding(NetItemEditer target, View source) {
        target.framePn = Utils.findRequiredView(source, R.id.framePn, "field 'framePn'");
        target.listView = Utils.castView(Utils.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'", EdListView.class);
        target.tdPnStart = Utils.castView(Utils.findRequiredView(source, R.id.td_pn_start, "field 'tdPnStart'"), R.id.td_pn_start, "field 'tdPnStart'", EditText.class);
        target.tdPnraise = Utils.castView(Utils.findRequiredView(source, R.id.td_pnraise, "field 'tdPnraise'"), R.id.td_pnraise, "field 'tdPnraise'", EditText.class);
    }

    @Override
    public void unbind() {
        // Views keep their bindings for the lifetime of the target.
    }
}
