/*
 * Replays KernelSelectDialog.statusBadge with the stored text and long value on each invoke,
 * reading the Composer from the first argument; flags | 0x1 forces that call to run rather than
 * skip.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class LongValueContent
        implements kotlin.jvm.functions.Function2 {
    public final String text;
    public final long value;
    public final int flags;
    public LongValueContent(String string, long l, int n) {
        this.text = string;
        this.value = l;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        KernelSelectDialog.statusBadge(this.text, this.value, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
