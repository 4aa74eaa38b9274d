/*
 * Click listener shared by two layouts. Kind 0 treats the target as an MkvDrawer and opens its
 * drawer. Any other kind passes the target, as an MKLayoutView, to MKLayoutView.onSearchClick
 * along with the clicked view.
 */
package cn.obsavan.extend.studio.mk;

import android.view.View;
import android.view.ViewGroup;

import cn.obsavan.extend.studio.mk._layout.drawer.MkvDrawer;

public final class MkGroupClickListener implements View.OnClickListener {
    public final int kind;
    public final ViewGroup target;

    /**
     * The target's class must match the kind, since each branch casts it. A mismatch throws
     * ClassCastException on the first click, not here.
     */
    public MkGroupClickListener(ViewGroup target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((MkvDrawer) this.target).showDrawer();
                break;
            default:
                MKLayoutView.onSearchClick((MKLayoutView) this.target, view);
                break;
        }
    }
}
