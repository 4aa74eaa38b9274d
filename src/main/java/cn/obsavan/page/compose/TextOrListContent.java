/*
 * Replays one of two composables picked by kind: 0 shows the stored String through
 * KernelSelectDialog.processingHint, and any other kind shows the stored List through
 * FvComposeKt.page.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import cn.obsavan.page.extend.FvComposeKt;

import java.util.List;

import kotlin.Unit;

public final class TextOrListContent
        implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final Object value;
    public final int flags;
    /**
     * Argument order is value, then flags, then kind, which differs from the field order.
     */
    public TextOrListContent(Object object, int n, int n2) {
        this.kind = n2;
        this.value = object;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.kind) {
            default: {
                Composer composer = (Composer)object;
                FvComposeKt.page((List)this.value, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
                return Unit.INSTANCE;
            }
            // case 0 has no body, so it leaves the switch and reaches the processingHint call
            // below; a value that is not a String there throws ClassCastException.
            case 0: 
        }
        Composer composer = (Composer)object;
        KernelSelectDialog.processingHint((String)this.value, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
