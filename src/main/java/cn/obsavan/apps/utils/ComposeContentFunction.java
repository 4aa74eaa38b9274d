/*
 * Compose lambda object that draws one extension row by passing its stored item, enabled and
 * checked state, group callback and flags to UpdateSheet.extensionRow.
 */
package cn.obsavan.apps.utils;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.jvm.functions.Function2;

/**
 * 扩展项内容组合函数
 */
public final class ComposeContentFunction implements Function2 {

    public final DialogUtils.ExtItem extItem;
    public final boolean enabled;
    public final boolean checked;
    public final kotlin.jvm.functions.Function0 itemGroup;
    public final int flags;

    public ComposeContentFunction(DialogUtils.ExtItem extItem, boolean enabled,
            boolean checked, kotlin.jvm.functions.Function0 itemGroup, int flags) {
        this.extItem = extItem;
        this.enabled = enabled;
        this.checked = checked;
        this.itemGroup = itemGroup;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        UpdateSheet.extensionRow(extItem, enabled, checked, itemGroup, composer,
                RecomposeScopeImplKt.updateChangedFlags(flags | 1));
        return kotlin.Unit.INSTANCE;
    }

}
