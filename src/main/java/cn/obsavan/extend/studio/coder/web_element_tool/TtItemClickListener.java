/*
 * Forwards a click on its bound view to MkVarElementToolsView.onClick with the clicked view; the
 * ButterKnife DebouncingOnClickListener base class decides when doClick runs.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class TtItemClickListener extends DebouncingOnClickListener {
    public final MkVarElementToolsView target;

    public TtItemClickListener(MkVarElementToolsView target) {
        this.target = target;
    }

    @Override
    public final void doClick(View p0) {
        this.target.onClick(p0);
    }
}
