/*
 * Deferred no-argument action that applies one stored int to a view chosen by kind, then returns
 * Unit. Kinds 0 to 3 pass it to a list view, a radio button, a text view and a list adapter's
 * item-change notice, and kind 4 posts work for a theme menu's list to the UI thread. Any other
 * kind uses it as a NavCardView background colour.
 */
package app.callback;

import android.view.View;

import androidx.compose.foundation.lazy.grid.b_2;

import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao;
import cn.obsavan.extend.studio.mk._theme.menu.QvListView;
import cn.obsavan.extend.studio.mk._theme.menu.ThemeMenuView;
import cn.obsavan.extend.studio.mk._theme.nav.NavCardView;
import cn.nr19.jian_view.view.JianListView;
import cn.nr19.jian_view.view.JianRadioButton;
import cn.nr19.jian_view.view.JianTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ListTask
implements Function0 {
    public final int kind;
    public final View view;
    public final int index;

    public ListTask(View view, int n, int n2) {
        this.kind = n2;
        this.index = n;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ((JianListView)this.view).re(this.index); return Unit.INSTANCE;
            }
            case 1: {
                ((JianRadioButton)this.view).最大行数(this.index); return Unit.INSTANCE;
            }
            case 2: {
                ((JianTextView)this.view).字体大小(this.index); return Unit.INSTANCE;
            }
            case 3: {
                ((QvPuTongLieBiao)this.view).getDataAdapter().notifyItemChanged(this.index); return Unit.INSTANCE;
            }
            case 4: {
                QvListView qvListView = ((ThemeMenuView)this.view).getListView();
                // The posted object carries the menu's list view, the index and the constant 4.
                App.Companion.runOnUi(new b_2(qvListView, this.index, 4));
                return Unit.INSTANCE;
            }
        }
        NavCardView navCardView = (NavCardView)this.view;
        // The colour is applied only when it differs from the cached curSearchViewBackColor, so
        // repeating the same value skips setBackColor; ViewUpdateTask kind 2 relies on this
        // branch.
        if (navCardView.curSearchViewBackColor != this.index) {
            navCardView.curSearchViewBackColor = this.index;
            navCardView.setBackColor(this.index);
        }
        return Unit.INSTANCE;
    }
}
