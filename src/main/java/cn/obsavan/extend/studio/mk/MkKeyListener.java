/*
 * Key listener shared by four screens, with the kind choosing how the target FrameLayout is cast
 * and handled. Kind 0 delegates to MKLayoutView.onSearchKey and returns its result. The other
 * kinds react to Enter and then return false.
 */
package cn.obsavan.extend.studio.mk;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.obsavan.page.extend.BatchManagerView;
import cn.obsavan.page.extend.FavoritePage;
import cn.obsavan.page.extend.FvExtend;

public final class MkKeyListener implements View.OnKeyListener {
    public final int kind;
    public final FrameLayout target;

    public MkKeyListener(FrameLayout target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keycode, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                return MKLayoutView.onSearchKey((MKLayoutView) this.target, view, keycode, keyEvent);
            case 1:
                // Enter clears tdSearch before onCurPageChanged is called with the current page
                // index, so that call sees an empty search text.
                FavoritePage page = (FavoritePage) this.target;
                // The action is not checked, so this runs for both key down
                // and key up.
                if (keycode == KeyEvent.KEYCODE_ENTER) {
                    page.tdSearch.setText("");
                    page.onCurPageChanged(page.getCurPageIndex());
                }
                break;
            case 2:
                FvExtend extend = (FvExtend) this.target;
                // 66 is KeyEvent.KEYCODE_ENTER, the same key as case 1. As there, the action is
                // not checked, so setSearchMode(false) runs on both key down and key up.
                if (keycode == 66) {
                    extend.setSearchMode(false);
                }
                break;
            default:
                // The default branch covers every kind other than 0, 1 and 2, and the target must
                // then be a BatchManagerView.
                BatchManagerView manager = (BatchManagerView) this.target;
                if (keycode == 66) {
                    manager.setSearchMode(false);
                }
                break;
        }
        // Returning false leaves the key unconsumed, so the view's own key handling still runs
        // after these branches.
        return false;
    }
}
