/*
 * Sets the FvExtend search mode on click. Mode 0 turns search on and any other mode turns it off,
 * so one class serves both an open and a close button.
 */
package cn.obsavan.page.extend;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final FvExtend extend;

    public ToggleClickListener(FvExtend fvExtend, int i) {
        this.mode = i;
        this.extend = fvExtend;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                extend.setSearchMode(true);
                break;
            default:
                extend.setSearchMode(false);
                break;
        }
    }
}
