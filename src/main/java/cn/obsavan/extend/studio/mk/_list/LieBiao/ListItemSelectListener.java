/*
 * Receives a selected index and applies the owner's style at that index in getUis. An index out of
 * range throws from get.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao;


import functions.ValueCallback2;
import kotlin.Unit;

public final class ListItemSelectListener implements ValueCallback2 {
    public final CardEditor owner;

    public ListItemSelectListener(CardEditor owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object arg) {
        int idx = (Integer) arg;
        this.owner.applyStyle(this.owner.getUis().get(idx));
        return Unit.INSTANCE;
    }
}
