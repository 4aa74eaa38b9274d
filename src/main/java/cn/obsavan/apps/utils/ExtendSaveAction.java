/*
 * Deferred action that passes the stored list and flag, unchanged, to ExtendUtils.shareExtensions
 * when it is invoked.
 */
package cn.obsavan.apps.utils;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ExtendSaveAction implements Function0<Unit> {
    public final ArrayList $list;
    public final boolean $flag;

    public ExtendSaveAction(ArrayList list, boolean flag) {
        this.$list = list;
        this.$flag = flag;
    }

    @Override
    public Unit invoke() {
        ExtendUtils.shareExtensions(this.$list, this.$flag);
        return Unit.INSTANCE;
    }
}
