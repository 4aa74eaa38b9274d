/*
 * Boolean callback that refreshes the owning AdFilterView's rule list. Both modes call
 * refreshList, and they do so whether the value is true or false.
 */
package cn.obsavan.page.extend;

import functions.ValueCallback2;

import kotlin.Unit;

public final class RefreshAction implements ValueCallback2 {
    public final int type;
    public final AdFilterView owner;

    public RefreshAction(AdFilterView adFilterView, int type) {
        this.type = type;
        this.owner = adFilterView;
    }

    @Override
    public final Object invoke(Object obj) {
        int type = this.type;
        ((Boolean) obj).getClass();
        switch (type) {
            case 0:
                this.owner.refreshList();
                return Unit.INSTANCE;
            default:
                this.owner.refreshList();
                return Unit.INSTANCE;
        }
    }
}
