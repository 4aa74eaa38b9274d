package cn.obsavan.page.extend;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs on the activity for an AdFilterView. Kind 1: the first load, posted by FvAdListProvider
 * kind 1, lists the rules through refreshList (which keeps the three fixed rows).
 */
public final class AdFilterTask implements Function1 {
    public final AdFilterView owner;
    public final int kind;

    public AdFilterTask(AdFilterView owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object activity) {
        if (kind == 1) {
            owner.refreshList();
        }
        return Unit.INSTANCE;
    }
}
