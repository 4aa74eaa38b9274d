package cn.obsavan.extend.studio.mk._list.HuanDeng;

import android.view.View;

/**
 * Forwards a page click, with its view and index, to the owner's onPageClickLietner.
 */
public final class HuanDengItemHandler {
    public final MkvHuanDeng owner;

    public HuanDengItemHandler(MkvHuanDeng owner) {
        this.owner = owner;
    }

    public final void onItemClick(View view, int index) {
        if (owner.getOnPageClickLietner() != null) owner.getOnPageClickLietner().invoke(view, index);
    }
}
