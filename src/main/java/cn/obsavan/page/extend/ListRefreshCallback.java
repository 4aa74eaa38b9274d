/*
 * Ignores its argument and calls re() on the held EdListView; both branches of the switch do the
 * same, so every mode gives the same result.
 */
package cn.obsavan.page.extend;

import cn.nr19.u.view.list.list_ed.EdListView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListRefreshCallback implements Function1 {
    public final int mode;
    public final EdListView listView;

    public ListRefreshCallback(EdListView edListView, int mode) {
        this.mode = mode;
        this.listView = edListView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                this.listView.re();
                return Unit.INSTANCE;
            default:
                this.listView.re();
                return Unit.INSTANCE;
        }
    }
}
