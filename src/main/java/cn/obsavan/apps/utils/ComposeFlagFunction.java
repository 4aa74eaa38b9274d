/*
 * Compose lambda object that redraws UpdateSheet.checkMark with its stored checked state and
 * flags, ignoring the flags Compose passes in.
 */
package cn.obsavan.apps.utils;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.jvm.functions.Function2;

/**
 * 带标志位的组合函数
 */
public final class ComposeFlagFunction implements Function2 {

    public final boolean checked;
    public final int flags;

    public ComposeFlagFunction(boolean checked, int flags) {
        this.checked = checked;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Setting the low bit and then passing it through updateChangedFlags mirrors the restart
        // call that Compose generates.
        UpdateSheet.checkMark(checked, composer,
                RecomposeScopeImplKt.updateChangedFlags(flags | 1));
        return kotlin.Unit.INSTANCE;
    }

}
