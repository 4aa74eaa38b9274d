package cn.obsavan.extend.studio.mk._list.HuanDeng;

import android.view.View;

/**
 * Forwards a page click, with its view and index, to MkvHuanDeng$onInitView$2 for the owner.
 */
public final class HuanDengItemHandler {
    public final MkvHuanDeng owner;

    public HuanDengItemHandler(MkvHuanDeng owner) {
        this.owner = owner;
    }

    public final void onItemClick(View view, int index) {
        MkvHuanDeng$onInitView$2.notifyPageClick(owner, view, index);
    }
}
